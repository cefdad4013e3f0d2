package com.garbenia.booking.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存储首选项工具类,最好使用{processName}_preferences 作为文件名
 *
 */
public class SharedPrefUtils
{
    public static final String SHAREDPREF_NAME = "com.garbenia.booking";
    public static final String USERNAME_NAME = "username";
    public static final String PASSWORD_NAME = "password";
    public static final String REMEMBER_NAME = "isRemember";
    public static final String TOKEN_NAME = "token";
    public static final String SEARCH_HISTORY_NAME = "search_history";
    public static final String DEFAULT_ORGCITY = "defaultOrgCity";
    public static final String DEFAULT_DSTCITY = "defaultDstCity";
    /**
     * Holds the preferences file used by the most recent call of any method.
     */
    public static SharedPreferences sp;

    /**
     * 首选项获取String属性
     *
     * @param context 上下文
     * @param name    首选项文件名
     * @param key     属性名
     * @param def     默认值
     * @return 属性值或者默认值
     */
    public static String getString(Context context, String name, String key, String def)
    {
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        sp = prefs;
        // Returns def when the key is absent.
        return prefs.getString(key, def);
    }

    /**
     * 首选项获取String属性
     *
     * @param context 上下文
     * @param key     属性名
     * @param def     默认值
     * @return 属性值或者默认值
     */
    public static String getString(Context context, String key, String def)
    {
        // Reads from the SHAREDPREF_NAME file.
        return getString(context, SHAREDPREF_NAME, key, def);
    }

    /**
     * 首选项设置String属性
     *
     * @param context 上下文
     * @param name    首选项文件名
     * @param key     属性名
     * @param values  属性值
     */
    public static void putString(Context context, String name, String key, String values)
    {
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        sp = prefs;
        // commit() writes to disk synchronously on the calling thread; its success result is
        // ignored.
        prefs.edit().putString(key, values).commit();
    }

    /**
     * 首选项设置String属性
     *
     * @param context 上下文
     * @param key     属性名
     * @param values  属性值
     */
    public static void putString(Context context, String key, String values)
    {
        putString(context, SHAREDPREF_NAME, key, values);
    }

    /**
     * 移除首选项
     *
     * @param context 上下文
     * @param name    首选项文件名
     * @param key     属性名
     */
    public static void remove(Context context, String name, String key)
    {
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        sp = prefs;
        prefs.edit().remove(key).commit();
    }

    /**
     * 移除首选项
     *
     * @param context 上下文
     * @param key     属性名
     */
    public static void remove(Context context, String key)
    {
        remove(context, SHAREDPREF_NAME, key);
    }
}
