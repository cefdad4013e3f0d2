package com.garbenia.booking.model.additional;

import java.util.List;

/**
 * One group of buyable services of a flight (e.g. 空中美食) with its items.
 */
public class CanBuyServiceModel {

	/**
	 * Run this on the raw JSON before binding it. An empty item list arrives as "detail":"", which
	 * Gson cannot read into a List, so it becomes "detail":[].
	 */
	public static String replace(String source) {
		return source.replaceAll("\"detail\":\"\"", "\"detail\":[]");
	}

	private String name; // 分类名称
	private List<CanBuyServiceDetail> detail;

	public String getName() {
		return name;
	}

	public List<CanBuyServiceDetail> getDetail() {
		return detail;
	}
}
