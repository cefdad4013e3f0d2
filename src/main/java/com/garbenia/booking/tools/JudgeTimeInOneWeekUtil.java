package com.garbenia.booking.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 改期日期判断 (dates as yyyyMMdd)
 */
public class JudgeTimeInOneWeekUtil {

	/**
	 * true when the new date lies at most seven days before or after the old one.
	 */
	public static Boolean daysOfTwo(String newDate, String oldDate) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		long days = (format.parse(newDate).getTime() - format.parse(oldDate).getTime()) / (24L * 60 * 60 * 1000);
		return Math.abs(days) <= 7;
	}

	/**
	 * true when the date is earlier than today.
	 */
	public static Boolean IsOlderDay(String date) throws ParseException {
		Date day = new SimpleDateFormat("yyyyMMdd").parse(date);
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return day.before(today.getTime());
	}
}
