/*
 * Uploads form fields and files as one multipart/form-data POST to a path under BASE_URL. The work
 * runs on a new thread, and the result comes back through HttpCallBackListener: onFinish gets the
 * trimmed response text, and onError gets any exception, including one thrown for a non-2xx
 * status. Both callbacks run on that worker thread, so a listener that touches views has to post
 * back to the main thread.
 */
package com.garbenia.booking.tools;

import com.garbenia.booking.config.ApiConfig;
import com.garbenia.booking.model.FormFile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 带图片的表单提交（投诉、建议、表扬）: a multipart/form-data POST on a worker thread.
 */
public class HttpService {
    private static final String BASE_URL = ApiConfig.url("http://203.0.113.4:8001/WebServiceAQ.asmx");
    /**
     * Each part opens with "--" plus this boundary, and the body closes with "--" plus it plus
     * "--". The boundary text must not occur inside any field value or file.
     */
    private static final String BOUNDARY = "----GarbeniaFormBoundary7MA4YWxkTrZu0gW";
    /**
     * Multipart framing requires CRLF line ends, not a bare "\n".
     */
    private static final String LINE_END = "\r\n";

    public interface HttpCallBackListener {
        void onFinish(String response);

        void onError(Exception e);
    }

    public void postHttpImageRequest(final String path, final Map<String, String> params, final FormFile[] files,
                                     final HttpCallBackListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onFinish(post(BASE_URL + path, params, files));
                } catch (Exception e) {
                    listener.onError(e);
                }
            }
        }).start();
    }

    private String post(String url, Map<String, String> params, FormFile[] files) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(30 * 1000);
        // Reads may wait up to 60 s, twice the connect limit, for the server to answer an upload.
        conn.setReadTimeout(60 * 1000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

        try {
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        // Text fields go first in map iteration order. For example, {"title":"x"} becomes the
        // boundary line, a Content-Disposition line naming title, a text/plain header, a blank
        // line, then x. A null value is sent as an empty field.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                StringBuilder part = new StringBuilder();
                part.append("--").append(BOUNDARY).append(LINE_END);
                part.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
                part.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
                part.append(LINE_END);
                part.append(entry.getValue() == null ? "" : entry.getValue()).append(LINE_END);
                out.write(part.toString().getBytes("UTF-8"));
            }
        }
        // File parts follow the text fields in array order, each with its own parameter name, file
        // name and content type.
        if (files != null) {
            for (FormFile file : files) {
                // a slot whose file could not be read stays empty
                if (file == null) {
                    continue;
                }
                StringBuilder head = new StringBuilder();
                head.append("--").append(BOUNDARY).append(LINE_END);
                head.append("Content-Disposition: form-data; name=\"").append(file.getParameterName())
                        .append("\"; filename=\"").append(file.getFileName()).append("\"").append(LINE_END);
                head.append("Content-Type: ").append(file.getContentType()).append(LINE_END);
                head.append(LINE_END);
                out.write(head.toString().getBytes("UTF-8"));
                // File bytes are written as they are, without any text encoding, followed by the
                // CRLF that ends the part.
                out.write(file.getData());
                out.write(LINE_END.getBytes("UTF-8"));
            }
        }
        // Without this closing delimiter the server cannot tell where the last part ends.
        out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
        out.flush();
        out.close();

        // Asking for the code finishes the request and waits for the answer; a non-2xx status
        // throws, and the caller's catch routes it to onError.
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            conn.disconnect();
            throw new Exception("HTTP " + code);
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            body.write(buffer, 0, len);
        }
        in.close();
        conn.disconnect();
        return body.toString("UTF-8").trim();
        } finally {
            // releases the socket and its streams on every path
            conn.disconnect();
        }
    }
}
