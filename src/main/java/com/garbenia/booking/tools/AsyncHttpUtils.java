/*
 * Sends GET and POST requests through one shared AsyncHttpClient and delivers each result to the
 * caller's response handler. Each method first adds a fixed android_version header and, once
 * HttpClientUtil.sessionId is set, a JSESSIONID cookie, so these requests reuse the session kept
 * by HttpClientUtil. Relative paths are joined to ApiConfig.baseUrl by getAbsoluteUrl, or to a
 * second web-service base by getAbsoluteUrlAdd. sent uses its URL unchanged. Because the client
 * and its headers are shared, a header set by one call stays in place for later calls.
 */
package com.garbenia.booking.tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.garbenia.booking.config.ApiConfig;

import org.apache.http.entity.StringEntity;

/**
 * Ajax异步请求
 */
public class AsyncHttpUtils {
    /**
     * A single client serves the whole app, so headers added through addHeader apply to every
     * request made after them.
     */
    public static AsyncHttpClient client = new AsyncHttpClient();
    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.addHeader("android_version", "1.52");
        // The cookie is added only once a session id has been stored, so requests made before that
        // carry no session cookie.
        if(!TextUtils.isEmpty(HttpClientUtil.sessionId)){
            client.addHeader("Cookie", "JSESSIONID="+HttpClientUtil.sessionId);
        }
        // The absolute URL is a plain string concatenation with no separator inserted, so the base
        // or the relative path must supply the slash between them.
        client.post(getAbsoluteUrl(url) , params, handler);
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.addHeader("android_version", "1.52");
        if(!TextUtils.isEmpty(HttpClientUtil.sessionId)){
            client.addHeader("Cookie", "JSESSIONID="+HttpClientUtil.sessionId);
        }
        client.get(getAbsoluteUrl(url), params, handler);
    }

    /**
     * Works the same as post with params, but resolves the path against the web-service base from
     * getAbsoluteUrlAdd.
     */
    public static void postData(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.addHeader("android_version", "1.52");
        if(!TextUtils.isEmpty(HttpClientUtil.sessionId)){
            client.addHeader("Cookie", "JSESSIONID="+HttpClientUtil.sessionId);
        }
        client.post(getAbsoluteUrlAdd(url) , params, handler);
    }

    public static void post(String url, AsyncHttpResponseHandler handler) {
        client.addHeader("android_version", "1.52");
        if(!TextUtils.isEmpty(HttpClientUtil.sessionId)){
            client.addHeader("Cookie", "JSESSIONID="+HttpClientUtil.sessionId);
        }
        client.post(getAbsoluteUrl(url), handler);
    }
    public static void get(String url,JsonHttpResponseHandler callback){
        client.addHeader("android_version", "1.52");

        if(!TextUtils.isEmpty(HttpClientUtil.sessionId)){
            client.addHeader("Cookie", "JSESSIONID="+HttpClientUtil.sessionId);
        }
        // Logs the relative URL at error level before the request is sent.
        Log.e("----URL----",url);
        client.get(getAbsoluteUrl(url),callback);
    }
    public static void getData(String url,JsonHttpResponseHandler callback){
            client.addHeader("android_version", "1.52");

            if(!TextUtils.isEmpty(HttpClientUtil.sessionId)){
                client.addHeader("Cookie", "JSESSIONID="+HttpClientUtil.sessionId);
            }
            Log.e("----URL----",url);
            client.get(getAbsoluteUrlAdd(url),callback);
        }

    /**
     * The URL is passed as given, with no base prepended, so callers must supply an absolute
     * address.
     */
    public static void sent(String url,JsonHttpResponseHandler callback){
        client.addHeader("android_version", "1.52");
        if(!TextUtils.isEmpty(HttpClientUtil.sessionId)){
            client.addHeader("Cookie", "JSESSIONID="+HttpClientUtil.sessionId);
        }
            Log.e("----URL----",url);
            client.get(url,callback);
        }

    public static void get(String url,RequestParams params,JsonHttpResponseHandler callback){
        client.addHeader("android_version", "1.52");

        if(!TextUtils.isEmpty(HttpClientUtil.sessionId)){
            client.addHeader("Cookie", "JSESSIONID="+HttpClientUtil.sessionId);
        }
        Log.e("----URL----",url);
        client.get(getAbsoluteUrl(url), params, callback);
    }


    public static void post(Context context, String url, StringEntity str, AsyncHttpResponseHandler handler){
        client.addHeader("android_version", "1.52");
        if(!TextUtils.isEmpty(HttpClientUtil.sessionId)){
            client.addHeader("Cookie","JSESSIONID="+HttpClientUtil.sessionId);
        }
        // Removes any Content-Type header added earlier, so only the "application/json" type
        // passed with the entity describes the body.
        client.removeHeader("Content-Type");
        client.post(context, getAbsoluteUrl(url), str, "application/json", handler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        return ApiConfig.baseUrl+relativeUrl;
    }

    /**
     * Builds the base from ApiConfig.url applied to a fixed service endpoint, then appends the
     * relative path with no separator.
     */
    private static String getAbsoluteUrlAdd(String relativeUrl) {
        return ApiConfig.url("http://203.0.113.4:8001/WebServiceAQ.asmx")+relativeUrl;
    }
}
