/*
 * Orders CityBean items by the upper-cased first letter of getSpell alone, so cities that share an
 * initial compare equal. Null, empty or whitespace-only spellings sort before all others.
 */
package com.garbenia.booking.utils;

import android.text.TextUtils;

import com.garbenia.booking.bean.CityBean;

import java.util.Comparator;

/**
 * 拼音的比较器, 实现Comparator接口，重写其中的compareTo方法
 */
public class PinyinComparator implements Comparator<CityBean> {

	/**
	 * For example, "beijing" against "Baoding" gives 0, and "chengdu" against "beijing" gives a
	 * positive result.
	 */
	public int compare(CityBean cityInfo1, CityBean cityInfo2) {
		String catalogOne = "";
		String apellOne = cityInfo1.getSpell();
		String apellTwo = cityInfo2.getSpell();
		if (isEmpty(apellOne) && isEmpty(apellTwo)) {
			return 0;
		}
		if (isEmpty(apellOne)) {
			return -1;
		}
		if (isEmpty(apellTwo)) {
			return 1;
		}
		// isEmpty has already rejected blank spellings, so substring(0, 1) always has a character
		// to take.
		try {
			catalogOne = cityInfo1.getSpell().toUpperCase().substring(0, 1);
		} catch (Exception e) {
			System.out.println("某个str为\" \" 空");
		}
		String catalogTwo = "";
		try {
			catalogTwo = cityInfo2.getSpell().toUpperCase().substring(0, 1);
		} catch (Exception e) {
			System.out.println("某个str为\" \" 空");
		}
		return catalogOne.compareTo(catalogTwo);
	}

	/**
	 * Null, empty and whitespace-only strings all count as empty.
	 */
	private boolean isEmpty(String str) {
		if (null == str || TextUtils.isEmpty(str)
				|| "".equals(str.trim())) {
			return true;
		}
		return false;
	}
}
