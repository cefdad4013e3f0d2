package com.garbenia.booking.jsbridge;

import android.net.Uri;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * JS -> Java bridge. A page calls a registered class's method with a URL or a prompt message
 * jsbridge://&lt;exposed name&gt;:&lt;call id&gt;/&lt;method&gt;?&lt;JSON params&gt;.
 * The methods are the class's public static (WebView, JSONObject, Callback) methods.
 */
public class JSBridge {
    private static final String SCHEME = "jsbridge";
    private static final Map<String, Map<String, Method>> exposedMethods = new HashMap<String, Map<String, Method>>();

    public static void register(String exposedName, Class<?> clazz) {
        if (!exposedMethods.containsKey(exposedName)) {
            exposedMethods.put(exposedName, getAllMethod(clazz));
        }
    }

    private static Map<String, Method> getAllMethod(Class<?> clazz) {
        Map<String, Method> methods = new HashMap<String, Method>();
        for (Method method : clazz.getDeclaredMethods()) {
            Class<?>[] parameters = method.getParameterTypes();
            if (Modifier.isPublic(method.getModifiers()) && Modifier.isStatic(method.getModifiers())
                    && parameters.length == 3 && parameters[0] == WebView.class
                    && parameters[1] == JSONObject.class && parameters[2] == Callback.class) {
                methods.put(method.getName(), method);
            }
        }
        return methods;
    }

    /**
     * Runs the bridge call the URI names.
     *
     * @return "" when a registered method ran; null when the URI is no call of a registered method
     */
    public static String callJava(WebView webView, String uriString) {
        if (uriString == null || !uriString.startsWith(SCHEME + "://")) {
            return null;
        }
        Uri uri = Uri.parse(uriString);
        Map<String, Method> methods = exposedMethods.get(uri.getHost());
        if (methods == null || uri.getPath() == null) {
            return null;
        }
        Method method = methods.get(uri.getPath().replace("/", ""));
        if (method == null) {
            return null;
        }
        try {
            String query = uri.getQuery();
            JSONObject params = query == null || query.length() == 0 ? new JSONObject() : new JSONObject(query);
            method.invoke(null, webView, params, new Callback(webView, Math.max(uri.getPort(), 0)));
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
