package com.garbenia.booking.tools;

import android.app.Activity;
import android.text.InputFilter;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class StringPatternUtil {

	/**
	 * true when the name holds a character other than letters, Chinese characters, spaces and "/".
	 */
	public static boolean isSpecialChar(String str) {
		return str != null && !Pattern.matches("^[A-Za-z\\u4e00-\\u9fa5 /]*$", str);
	}

	/**
	 * true when the text holds only letters and digits.
	 */
	public static boolean isValidInput(Activity context, String str) {
		return str != null && Pattern.matches("^[A-Za-z0-9]*$", str);
	}

	/**
	 * true when the text holds only digits.
	 */
	public static boolean isValidPhone(Activity context, String str) {
		return str != null && Pattern.matches("^[0-9]*$", str);
	}

	/**
	 * true when a ticket number holds a character other than digits and "-".
	 */
	public static boolean isInvalidTicketNum(String str) {
		return str != null && !Pattern.matches("^[0-9-]*$", str);
	}

	/**
	 * true when a ticket or ID number holds a character other than letters, digits and "-".
	 */
	public static boolean isInvalidTicketOrIdNum(String str) {
		return str != null && !Pattern.matches("^[A-Za-z0-9-]*$", str);
	}

	public static void setTextViewMaxLength(int maxLength, EditText editText) {
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
	}

	/**
	 * The seat numbers in the text (e.g. "12C"), separated by ","; "" when there are none.
	 */
	public static String StringPatternToSeat(String str) {
		if (str == null) {
			return "";
		}
		List<String> seats = new ArrayList<String>();
		Matcher m = Pattern.compile("(?<![0-9A-Za-z])[0-9]{1,3}[A-Z](?![0-9A-Za-z])").matcher(str);
		while (m.find()) {
			seats.add(m.group());
		}
		StringBuilder sb = new StringBuilder();
		for (String seat : seats) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(seat);
		}
		return sb.toString();
	}
}
