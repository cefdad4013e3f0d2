package com.garbenia.booking.jsbridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.garbenia.booking.activity.BrowserActivity;
import com.garbenia.booking.activity.LoginActivity;

import org.json.JSONObject;

/**
 * The native actions the H5 pages call ("9air_bridge"). Login, image and contact answer through
 * BrowserActivity.onActivityResult (requests 80, 64, 48) with the callback kept here; the date
 * pick returns result 101 (date, dateStr) to the screen that opened the calendar page.
 */
public class BridgeImpl {
    private static final int REQUEST_LOGIN = 80;
    private static final int REQUEST_IMAGE = 64;
    private static final int REQUEST_CONTACT = 48;
    private static final int RESULT_DATE = 101;

    public static void login(WebView webView, JSONObject param, Callback callback) {
        BrowserActivity activity = getActivity(webView);
        activity.setCallback(callback);
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), REQUEST_LOGIN);
    }

    /**
     * The Umeng sign-in itself is started by BrowserActivity from the URL's "type"; its answer
     * goes to this callback.
     */
    public static void thirdLogin(WebView webView, JSONObject param, Callback callback) {
        getActivity(webView).setCallback(callback);
    }

    public static void selectImage(WebView webView, JSONObject param, Callback callback) {
        BrowserActivity activity = getActivity(webView);
        activity.setCallback(callback);
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_IMAGE);
    }

    public static void selectContact(WebView webView, JSONObject param, Callback callback) {
        BrowserActivity activity = getActivity(webView);
        activity.setCallback(callback);
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_CONTACT);
    }

    /**
     * param: date (the text shown) and dateStr (yyyy-MM-dd).
     */
    public static void selectDate(WebView webView, JSONObject param, Callback callback) {
        BrowserActivity activity = getActivity(webView);
        Intent data = new Intent();
        data.putExtra("date", param.optString("date"));
        data.putExtra("dateStr", param.optString("dateStr"));
        activity.setResult(RESULT_DATE, data);
        activity.finish();
    }

    private static BrowserActivity getActivity(WebView webView) {
        Context context = webView.getContext();
        while (!(context instanceof BrowserActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (BrowserActivity) context;
    }
}
