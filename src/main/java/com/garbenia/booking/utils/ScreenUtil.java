/*
 * Gives the current display width in pixels, read from the display metrics of the context's
 * resources.
 */
package com.garbenia.booking.utils;

import android.content.Context;

public class ScreenUtil {

    /**
     * 屏幕宽度 in px
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
