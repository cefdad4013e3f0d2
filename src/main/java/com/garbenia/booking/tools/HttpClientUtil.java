/*
 * Sends blocking HTTP requests for the old screens and parses each answer as a JSON object, or as
 * a Bitmap for images. Every request goes through open, which adds the shared session cookie, and
 * through read, which stores any new JSESSIONID the server sets. As a result, later calls, such as
 * a picture code and the form it guards, stay in one session. Offline devices, non-2xx codes, IO
 * errors and bodies that are not JSON objects all come back as the timeout() object, never as an
 * exception.
 */
package com.garbenia.booking.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.garbenia.booking.config.ApiConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步HTTP请求（旧版app服务）
 * The servlet session is kept in sessionId (the JSESSIONID cookie) and sent with every request.
 * A failed request answers a JSON object with the key "timeout".
 */
public class HttpClientUtil {
	//服务器地址
	public static String BASEURL = ApiConfig.url("http://www.airline.example/app");
	public static String BASEURL_NO_APP = ApiConfig.url("http://www.airline.example");
	//会话ID
	public static String sessionId = "";

	/**
	 * Used as both the connect and the read limit, 30 s each.
	 */
	private static final int TIMEOUT = 30 * 1000;
	private static final String CHARSET = "UTF-8";

	/**
	 * Posts the parameters as a form; with no parameters it sends a GET.
	 */
	public static JSONObject queryJsonRs(String url, Map<String, ?> params, Activity ctx) {
		// No connection is opened when there is no network, so callers handle being offline the
		// same way as a failed request.
		if (!Utils.isNetWorkAvailable(ctx)) {
			return timeout();
		}
		try {
			HttpURLConnection conn = open(url);
			// Only null selects GET; an empty map still sends a POST with an empty form body.
			if (params == null) {
				conn.setRequestMethod("GET");
			} else {
				StringBuilder form = new StringBuilder();
				for (Map.Entry<String, ?> e : params.entrySet()) {
					// Entries with null values are left out, so {a:"1", b:null, c:"x y"} is sent
					// as a=1&c=x+y, because URLEncoder writes a space as "+".
					if (e.getValue() == null) {
						continue;
					}
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=')
							.append(URLEncoder.encode(e.getValue().toString(), CHARSET));
				}
				write(conn, form.toString(), "application/x-www-form-urlencoded; charset=UTF-8");
			}
			// A body that is a JSON array or an HTML page throws JSONException here, and the catch
			// turns it into timeout().
			return new JSONObject(new String(read(conn), CHARSET));
		} catch (Exception e) {
			e.printStackTrace();
			return timeout();
		}
	}

	/**
	 * Posts the JSON text as the request body.
	 */
	public static JSONObject queryJsonRs(String url, String json, Activity ctx) {
		if (!Utils.isNetWorkAvailable(ctx)) {
			return timeout();
		}
		try {
			HttpURLConnection conn = open(url);
			// A null json is posted as an empty body.
			write(conn, json == null ? "" : json, "application/json; charset=UTF-8");
			return new JSONObject(new String(read(conn), CHARSET));
		} catch (Exception e) {
			e.printStackTrace();
			return timeout();
		}
	}

	/**
	 * 图片验证码, in the same session as the code it guards.
	 */
	public static Bitmap loadPicCode(String url, FragmentActivity ctx) {
		return loadImage(url, ctx);
	}

	public static Bitmap loadImage(String url, Activity ctx) {
		if (!Utils.isNetWorkAvailable(ctx)) {
			return null;
		}
		try {
			HttpURLConnection conn = open(url);
			conn.setRequestMethod("GET");
			byte[] data = read(conn);
			// An empty body or one that is not an image decodes to null.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestProperty("Charset", CHARSET);
		// The cookie is sent only once a session id is known, so the first request starts a new
		// session.
		if (!TextUtils.isEmpty(sessionId)) {
			conn.setRequestProperty("Cookie", "JSESSIONID=" + sessionId);
		}
		return conn;
	}

	private static void write(HttpURLConnection conn, String body, String contentType) throws Exception {
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", contentType);
		OutputStream out = conn.getOutputStream();
		out.write(body.getBytes(CHARSET));
		out.close();
	}

	/**
	 * Reads the answer of a 2xx response and keeps the session cookie it sets.
	 */
	private static byte[] read(HttpURLConnection conn) throws Exception {
		int code = conn.getResponseCode();
		// Cookies are taken before the status check, so even an error response updates the
		// session. The status line's entry has a null key, which equalsIgnoreCase rejects.
		for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
			if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
				continue;
			}
			for (String cookie : header.getValue()) {
				for (String part : cookie.split(";")) {
					part = part.trim();
					if (part.startsWith("JSESSIONID=")) {
						// If several cookies carry JSESSIONID, the last one read wins.
						sessionId = part.substring("JSESSIONID=".length());
					}
				}
			}
		}
		// A non-2xx code throws here; both queryJsonRs methods catch it and return timeout().
		if (code < 200 || code >= 300) {
			conn.disconnect();
			throw new Exception("HTTP " + code);
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			conn.disconnect();
		}
		return out.toByteArray();
	}

	/**
	 * Callers detect failure by the presence of the "timeout" key; the value is only the message
	 * to show.
	 */
	private static JSONObject timeout() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("timeout", "网络异常");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}
}
