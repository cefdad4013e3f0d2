/*
 * Static helpers for the screens: a network check, format checks for e-mail addresses and mobile
 * numbers, a manifest meta-data lookup and the Wi-Fi MAC address, plus the shared network-error
 * message.
 */
package com.garbenia.booking.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.regex.Pattern;

public class Utils {
	public static final String NETWORKERROR = "网络连接失败，请检查网络设置";

	/**
	 * True only when an active network exists and is connected; no connectivity service counts as
	 * offline.
	 */
	public static boolean isNetWorkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isEmail(String email) {
		return !TextUtils.isEmpty(email)
				&& Pattern.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$", email);
	}

	public static boolean isPhoneNum(String phone) {
		// Exactly 11 digits starting with 1; ten digits or a leading 0 fail.
		return !TextUtils.isEmpty(phone) && Pattern.matches("^1[0-9]{10}$", phone);
	}

	/**
	 * The manifest's application meta-data value for the key, or null.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				Object value = ai.metaData.get(metaKey);
				// Non-string meta-data, such as an integer, comes back as its toString text.
				return value == null ? null : value.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getLocalMacAddressFromWifiInfo(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifi == null) {
			return null;
		}
		WifiInfo info = wifi.getConnectionInfo();
		// Null when there is no Wi-Fi service or no connection info.
		return info == null ? null : info.getMacAddress();
	}
}
