/*
 * Creates a process-wide static list of KeyValue entries when the application starts, so other
 * code can share it.
 */
package com.garbenia.booking.config;

import android.app.Application;

import com.garbenia.booking.model.KeyValue;

import java.util.ArrayList;

public class JApplication extends Application {
    public static ArrayList<KeyValue> keyValues;

    @Override
    public void onCreate() {
        super.onCreate();
        keyValues = new ArrayList<>();
    }
}
