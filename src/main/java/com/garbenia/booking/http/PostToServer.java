/*
 * Posts a JSON request body to the booking server over HttpURLConnection and hands the raw reply
 * to a response object. Each subclass fixes the servlet name. sendRequest turns that name into a
 * URL, requestServer_conn does the network round trip, and parseResponse feeds the text to
 * BaseResponse.parseJSON. Every reply is also stored in GarbeniaApplication.dataSession.json,
 * overwriting the previous one.
 */
package com.garbenia.booking.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.garbenia.booking.global.GlobalConfiguration;
import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.global.GarbeniaApplication;
import com.garbenia.booking.http.models.BaseRequest;
import com.garbenia.booking.http.models.BaseResponse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public abstract class PostToServer {

    public static final String SERVER = ApiConfig.url("https://m.booking.example/");
    /**
     * Both timeouts are 1000 * 120 = 120000 ms, two minutes each.
     */
    public static final int connectTimeout = 1000 * 120;
    public static final int readTimeout = 1000 * 120;

    protected String servletName = "";
    protected BaseRequest bRequest;
    protected BaseResponse baseResponse;
    /**
     * Set by sendRequest and read by requestServer_conn, so sendRequest must run first.
     */
    private String url;

    public PostToServer(String servletName, BaseRequest bRequest, BaseResponse baseResponse) {
        this.servletName = servletName;
        this.bRequest = bRequest;
        this.baseResponse = baseResponse;
    }

    public String sendRequest() throws Exception {
        // The default URL is SERVER followed by the servlet name; four names are then replaced
        // with fixed full URLs passed through ApiConfig.url.
        url = SERVER + servletName;
        if (servletName.equals(ServletName.LOW_PRICE))
            url = ApiConfig.url("https://m.booking.example/emp/home/lowPriceRec.html");
        if (servletName.equals(ServletName.ACTIVITY))
            url = ApiConfig.url("https://m.booking.example/emp/home/activity.html");
        if (servletName.equals(ServletName.TOUCH_SERVLET))
            url = ApiConfig.url("https://m.booking.example/emp/app/zh_CN/touch.html");
        if (servletName.equals(ServletName.MEMBER_INFO))
            url = ApiConfig.url("https://m.booking.example/emp/app/zh_CN/user/getIndexMemInfo.html");

        String outResp = requestServer_conn();
        // Held in shared application state; the next call replaces it.
        GarbeniaApplication.dataSession.json = outResp;
        return outResp;
    }

    /**
     * 提交服务器
     *
     * @return String
     * @throws Exception
     */
    private String requestServer_conn() throws Exception {
        //httpURLConnection
        //判断网络是否正常
        if (!isNetworkAvailable(GarbeniaApplication.getContext())) {
            // Without a connected network no connection is opened. A body with noNet set to true
            // is returned instead and parsed like any other reply.
            return "{\"noNet\":true}";
        }
        StringBuffer buffer = new StringBuffer();

        URL url_ = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) url_.openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Charset", GlobalConfiguration.ENCODE);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);

        //添加头部
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept", "application/json");

        String inReq = bRequest.getJson();
        //输出内容
        connection.setDoOutput(true);
        OutputStream outputStream = connection.getOutputStream();
        // The body is encoded with the same charset that the Charset header names.
        outputStream.write(inReq.getBytes(GlobalConfiguration.ENCODE));

        int responseCode = connection.getResponseCode();
        Log.i("responseCode", responseCode+"");
        // Only a 200 reply is read; any other code leaves the buffer empty, so an empty string is
        // returned.
        if (responseCode == connection.HTTP_OK) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream(), GlobalConfiguration.ENCODE));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line breaks, so the lines are joined with nothing between them.
                buffer.append(line);
            }
            reader.close();
        }

        List<String> cookie = connection.getHeaderFields().get("Set-Cookie");
        connection.disconnect();
        String outResp = buffer.toString();
        Log.i("outResp", outResp);
        return outResp;
    }

    /**
     * 解析响应内容
     *
     * @param outResp outResp
     * @throws Exception e
     */
    public void parseResponse(String outResp) throws Exception {
        baseResponse.parseJSON(outResp);
    }

    /**
     * Returns true as soon as any network reports CONNECTED; a missing ConnectivityManager or a
     * null or empty list gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mgr == null) {
            return false;
        }

        NetworkInfo[] info = mgr.getAllNetworkInfo();
        if (info != null && info.length > 0) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }

        return false;
    }

}
