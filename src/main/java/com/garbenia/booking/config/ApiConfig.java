package com.garbenia.booking.config;

/**
 * Server addresses. Every address the app calls passes through url(): the Java system property
 * booking.server (for example http://127.0.0.1:8089), when set, replaces the scheme and host of
 * the address and keeps its path; unset, the address stays as written.
 */
public class ApiConfig {
    private static final String SERVER_PROPERTY = "booking.server";

    //应用服务URL地址
    public static String baseUrl = url(CommandUrls.BASEURL);
    //低价日历
    public static String SERVICE_URL = url(CommandUrls.GETPRICE);
    //短信验证码
    public static String sendCheckCodeUrl = url(CommandUrls.SENDCHEKCCODE);
    //运输规定
    public static String TRANSPORT_RULES_URL = url("http://www.booking.example/yunshu_inner.html");

    public static String url(String address) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (address == null || server == null || server.trim().length() == 0) {
            return address;
        }
        server = server.trim();
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int scheme = address.indexOf("://");
        if (scheme < 0) {
            return address;
        }
        int path = address.indexOf('/', scheme + 3);
        return path < 0 ? server : server + address.substring(path);
    }
}
