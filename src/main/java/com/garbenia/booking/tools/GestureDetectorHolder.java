/*
 * Hides the soft keyboard of the window that holds the given view; nothing happens when no input
 * method service is returned.
 */
package com.garbenia.booking.tools;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class GestureDetectorHolder {

	/**
	 * 隐藏软键盘
	 */
	public static void hide_keyboard_from(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
