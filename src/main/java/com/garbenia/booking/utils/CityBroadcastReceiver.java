package com.garbenia.booking.utils;

import android.content.BroadcastReceiver;

/**
 * Receiver of "com.city.broadcastereceiver", which WelcomeActivity sends when the city and airline
 * tables are loaded; each screen overrides onReceive.
 */
public abstract class CityBroadcastReceiver extends BroadcastReceiver {
}
