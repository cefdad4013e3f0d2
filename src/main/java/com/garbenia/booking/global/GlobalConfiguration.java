package com.garbenia.booking.global;

/**
 * 全局配置
 */
public class GlobalConfiguration {
    //请求与响应的字符编码
    public static final String ENCODE = "UTF-8";
}
