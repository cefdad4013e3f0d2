package com.garbenia.booking.tools;

import android.view.View;

/**
 * Reports a click on a widget inside a list row: the row view, the list, the row position and the
 * id of the widget that was clicked.
 */
public interface ListItemClickHelp {
	void onClick(View item, View widget, int position, int which);
}
