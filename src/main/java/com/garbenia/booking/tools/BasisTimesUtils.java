/*
 * Shows a system date picker and hands the picked date to the listener. Android's DatePicker
 * counts months from 0, so the month is lowered by one going in and raised by one coming out. For
 * example, month 3 opens the picker on March, and choosing March calls onConfirm with month 3.
 */
package com.garbenia.booking.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

/**
 * 日期选择对话框. Months are 1-12 both ways.
 */
public class BasisTimesUtils {
	public static final int THEME_HOLO_DARK = AlertDialog.THEME_HOLO_DARK;

	public interface OnDatePickerListener {
		void onConfirm(int year, int month, int dayOfMonth);

		void onCancel();
	}

	public static void showDatePickerDialog(Activity context, int themeId, String title, int year, int month, int day,
											final OnDatePickerListener listener) {
		// Confirm reports through onDateSet; back or a touch outside reports through the cancel
		// listener set below. A null listener leaves both of them silent.
		DatePickerDialog dialog = new DatePickerDialog(context, themeId, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int y, int m, int d) {
				if (listener != null) {
					listener.onConfirm(y, m + 1, d);
				}
			}
		}, year, month - 1, day);
		dialog.setTitle(title);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
		dialog.show();
	}
}
