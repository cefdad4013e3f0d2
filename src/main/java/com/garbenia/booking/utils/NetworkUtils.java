/*
 * Forwards the network check to PostToServer, so both places give the same answer.
 */
package com.garbenia.booking.utils;

import android.content.Context;

import com.garbenia.booking.http.PostToServer;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return PostToServer.isNetworkAvailable(context);
    }
}
