package com.garbenia.booking.tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import c.e.a.a.a_2;
import c.e.a.a.c_2;
import c.e.a.a.j;
import c.e.a.a.p;

import com.garbenia.booking.config.ApiConfig;

import org.apache.http.entity.StringEntity;

/**
 * Ajax异步请求
 */
public class AsyncHttpUtils {
    public static a_2 client = new a_2();
    public static void post(String url, p params, c_2 handler) {
        client.a("android_version", "1.52");
        if(!TextUtils.isEmpty(HttpClientUtil.sessionId)){
            client.a("Cookie", "JSESSIONID="+HttpClientUtil.sessionId);
        }
        client.b(getAbsoluteUrl(url) , params, handler);
    }

    public static void get(String url, p params, c_2 handler) {
        client.a("android_version", "1.52");
        if(!TextUtils.isEmpty(HttpClientUtil.sessionId)){
            client.a("Cookie", "JSESSIONID="+HttpClientUtil.sessionId);
        }
        client.a(getAbsoluteUrl(url), params, handler);
    }

    public static void postData(String url, p params, c_2 handler) {
        client.a("android_version", "1.52");
        if(!TextUtils.isEmpty(HttpClientUtil.sessionId)){
            client.a("Cookie", "JSESSIONID="+HttpClientUtil.sessionId);
        }
        client.b(getAbsoluteUrlAdd(url) , params, handler);
    }

    public static void post(String url, c_2 handler) {
        client.a("android_version", "1.52");
        if(!TextUtils.isEmpty(HttpClientUtil.sessionId)){
            client.a("Cookie", "JSESSIONID="+HttpClientUtil.sessionId);
        }
        client.b(getAbsoluteUrl(url), handler);
    }
    public static void get(String url,j callback){
        client.a("android_version", "1.52");

        if(!TextUtils.isEmpty(HttpClientUtil.sessionId)){
            client.a("Cookie", "JSESSIONID="+HttpClientUtil.sessionId);
        }
        Log.e("----URL----",url);
        client.a(getAbsoluteUrl(url),callback);
    }
    public static void getData(String url,j callback){
            client.a("android_version", "1.52");

            if(!TextUtils.isEmpty(HttpClientUtil.sessionId)){
                client.a("Cookie", "JSESSIONID="+HttpClientUtil.sessionId);
            }
            Log.e("----URL----",url);
            client.a(getAbsoluteUrlAdd(url),callback);
        }

    public static void sent(String url,j callback){
        client.a("android_version", "1.52");
        if(!TextUtils.isEmpty(HttpClientUtil.sessionId)){
            client.a("Cookie", "JSESSIONID="+HttpClientUtil.sessionId);
        }
            Log.e("----URL----",url);
            client.a(url,callback);
        }

    public static void get(String url,p params,j callback){
        client.a("android_version", "1.52");

        if(!TextUtils.isEmpty(HttpClientUtil.sessionId)){
            client.a("Cookie", "JSESSIONID="+HttpClientUtil.sessionId);
        }
        Log.e("----URL----",url);
        client.a(getAbsoluteUrl(url), params, callback);
    }


    public static void post(Context context, String url, StringEntity str, c_2 handler){
        client.a("android_version", "1.52");
        if(!TextUtils.isEmpty(HttpClientUtil.sessionId)){
            client.a("Cookie","JSESSIONID="+HttpClientUtil.sessionId);
        }
        client.a("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        client.a(context, getAbsoluteUrl(url), str, "application/json", handler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        return ApiConfig.baseUrl+relativeUrl;
    }

    private static String getAbsoluteUrlAdd(String relativeUrl) {
        return "http://203.0.113.4:8001/WebServiceAQ.asmx"+relativeUrl;
    }
}
