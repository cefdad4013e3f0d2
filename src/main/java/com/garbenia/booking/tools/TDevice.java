/*
 * Converts dp to pixels by the display density; 10 dp at density 2.0 gives 20.0 px.
 */
package com.garbenia.booking.tools;

import android.content.res.Resources;
import android.util.TypedValue;

public class TDevice {

	public static float dipToPx(Resources resources, int dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
	}
}
