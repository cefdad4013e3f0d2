/*
 * Applies the PinyinComparator ordering to plain strings: null or blank strings come first, and
 * the rest are compared by their upper-cased first character only.
 */
package com.garbenia.booking.utils;

import android.text.TextUtils;

import java.util.Comparator;

/**
 * 拼音的比较器, 实现Comparator接口，重写其中的compareTo方法
 */
public class PinyinComparatorByString implements Comparator<String> {

	/**
	 * For example, "shanghai" and "Suzhou" both reduce to "S" and compare equal.
	 */
	public int compare(String string1, String string2) {
		String catalogOne = "";
		String apellOne = string1;
		String apellTwo = string2;
		if (isEmpty(apellOne) && isEmpty(apellTwo)) {
			return 0;
		}
		if (isEmpty(apellOne)) {
			return -1;
		}
		if (isEmpty(apellTwo)) {
			return 1;
		}
		// Blank strings were handled above, so each string here has at least one character.
		try {
			catalogOne = string1.toUpperCase().substring(0, 1);
		} catch (Exception e) {
			System.out.println("某个str为\" \" 空");
		}
		String catalogTwo = "";
		try {
			catalogTwo = string2.toUpperCase().substring(0, 1);
		} catch (Exception e) {
			System.out.println("某个str为\" \" 空");
		}
		return catalogOne.compareTo(catalogTwo);
	}

	private boolean isEmpty(String str) {
		if (null == str || TextUtils.isEmpty(str)
				|| "".equals(str.trim())) {
			return true;
		}
		return false;
	}
}
