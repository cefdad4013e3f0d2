package com.garbenia.booking.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具: dates from the server come as yyyyMMdd (possibly followed by a time), times as HHmm or
 * HH:mm.
 */
public class DateUtils {

	/**
	 * @return null when the text does not match the pattern
	 */
	public static Date parseStringToDate(String str, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String parseDateToString(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * compareTo of the two days: below 0 when d1 is before d2.
	 */
	public static int compare(Date d1, Date d2) {
		return d1.compareTo(d2);
	}

	/** yyyyMMdd -> yyyy-MM-dd */
	public static String formatString(String str) {
		return formatDate(str, "yyyy-MM-dd");
	}

	/** yyyyMMdd -> yyyy年MM月dd日 */
	public static String formatString2(String str) {
		return formatDate(str, "yyyy年MM月dd日");
	}

	/** yyyy-MM-dd -> yyyyMMdd */
	public static String formatString3(String str) {
		return formatDate(str, "yyyyMMdd");
	}

	/** yyyyMMdd -> MM月dd日 followed by a space */
	public static String formatString4(String str) {
		return formatDate(str, "MM月dd日") + " ";
	}

	/** yyyyMMdd -> MM月dd日 */
	public static String formatStrings(String str) {
		return formatDate(str, "MM月dd日");
	}

	/** yyyyMMdd -> yyyy-MM-dd followed by a space */
	public static String formatToString(String str) {
		return formatDate(str, "yyyy-MM-dd") + " ";
	}

	/** HHmm, HH:mm or yyyyMMddHHmm -> HH:mm */
	public static String formatHourAndMinute(String str) {
		return formatTime(str);
	}

	/** the time of a boarding time (HHmm, HH:mm or with its date) -> HH:mm */
	public static String formatHourAndMinutes(String str) {
		return formatTime(str);
	}

	/**
	 * Reads the first eight digits as yyyyMMdd; text without them is returned as it is.
	 */
	private static String formatDate(String str, String pattern) {
		if (str == null) {
			return "";
		}
		String digits = str.replaceAll("[^0-9]", "");
		if (digits.length() < 8) {
			return str;
		}
		Date date = parseStringToDate(digits.substring(0, 8), "yyyyMMdd");
		return date == null ? str : parseDateToString(date, pattern);
	}

	private static String formatTime(String str) {
		if (str == null) {
			return "";
		}
		String s = str.trim();
		int space = s.lastIndexOf(' ');
		if (space >= 0) {
			s = s.substring(space + 1);
		}
		String digits = s.replaceAll("[^0-9]", "");
		if (s.contains(":") && digits.length() >= 3) {
			String[] parts = s.split(":");
			return pad(parts[0]) + ":" + pad(parts[1]);
		}
		if (digits.length() >= 12) {
			digits = digits.substring(8, 12);
		}
		if (digits.length() == 4) {
			return digits.substring(0, 2) + ":" + digits.substring(2);
		}
		return str;
	}

	private static String pad(String s) {
		return s.length() == 1 ? "0" + s : s;
	}
}
