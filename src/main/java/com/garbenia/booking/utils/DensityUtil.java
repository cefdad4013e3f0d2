package com.garbenia.booking.utils;

import android.content.Context;

import com.garbenia.booking.tools.ViewTool;

public class DensityUtil {

    /**
     * dp -> px, as tools.ViewTool does it.
     */
    public static int dip2px(Context context, float dpValue) {
        return ViewTool.dip2px(context, dpValue);
    }
}
