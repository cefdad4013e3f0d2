package com.garbenia.booking.tools;

import android.view.View;

/**
 * Click on a view inside a list row, handed to the activity that owns the list.
 */
public interface OnItemClickListener {
	void itemClick(View view);
}
