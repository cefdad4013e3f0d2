/*
 * Opens BrowserActivity with a "url" extra in three ways: a fragment path appended to a fixed H5
 * base address, or a full link with or without the web_title flag.
 */
package com.garbenia.booking.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garbenia.booking.activity.BrowserActivity;
import com.garbenia.booking.config.ApiConfig;

/**
 * <p>
 * 链接跳转工具类
 * </p>
 *
 */
public class LinkUtils {

    /**
     * <p>跳转至H5页面</p>
     * @param url 拼接在H5地址 # 之后的路径；
     */
    public static void toH5(Context context, String url) {
        Intent intent = new Intent();
        intent.setClass(context, BrowserActivity.class);
        // The base address ends in # and is first passed through ApiConfig.url, so the caller's
        // url becomes the fragment after it.
        intent.putExtra("url", ApiConfig.url("https://m.booking.example/native/#") + url);
        context.startActivity(intent);
    }

    /**
     * <p>跳转至H5页面</p>
     * @param url 跳转的链接
     */
    public static void toWeb(Context context, String url) {
        // A null or empty link returns without starting any activity; only non-empty links are
        // logged and opened.
        if (url == null) {
            return;
        }
        Log.d("trace_to_web", "toWeb: " + url);
        if (!"".equals(url)) {
            Intent intent = new Intent();
            intent.setClass(context, BrowserActivity.class);
            intent.putExtra("url", url);
            // Only this method sets web_title, which tells BrowserActivity something the other two
            // entry points leave unset.
            intent.putExtra("web_title", true);
            context.startActivity(intent);
        }
    }

    /**
     * <p>在内置浏览器页面中打开该链接</p>
     * @param url 跳转的链接
     */
    public static void toH5Url(Context context, String url) {
        // Like toWeb, it ignores null and empty links, but it sends no web_title flag and writes
        // no log.
        if (url == null) {
            return;
        }
        if (!"".equals(url)) {
            Intent intent = new Intent();
            intent.setClass(context, BrowserActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }

}
