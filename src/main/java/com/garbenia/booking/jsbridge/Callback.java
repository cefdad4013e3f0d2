package com.garbenia.booking.jsbridge;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * Answers one JS call: apply() hands the JSON result to the page's
 * JSBridge._handleMessageFromNative on the WebView's thread.
 */
public class Callback {
    private static final String CALLBACK_JS_FORMAT = "javascript:JSBridge._handleMessageFromNative(%s);";

    private final WeakReference<WebView> webViewRef;
    private final int port;

    public Callback(WebView view, int port) {
        this.webViewRef = new WeakReference<WebView>(view);
        this.port = port;
    }

    /**
     * The id of the JS call this callback answers.
     */
    public int getPort() {
        return port;
    }

    /**
     * @param result an org.json JSONObject or a Gson JsonObject
     */
    public void apply(Object result) {
        final WebView webView = webViewRef.get();
        if (webView == null) {
            return;
        }
        final String js = String.format(CALLBACK_JS_FORMAT, String.valueOf(result));
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(js);
            }
        });
    }
}
