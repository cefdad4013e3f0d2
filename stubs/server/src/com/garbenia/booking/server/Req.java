/*
 * stubs/server: the airline backend's replacement (not the real backend).
 * One HTTP request as the handlers read it: path, query and form parameters, the raw body
 * (JSON endpoints read it raw, whatever its Content-Type says), cookies, and the answer's
 * extra headers.
 */
package com.garbenia.booking.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Req {
    public final String method;
    public final String path;
    public final String body;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final String base;
    final HttpExchange exchange;
    final List<String> setCookies = new ArrayList<>();
    private JsonObject json;
    private boolean jsonRead;

    Req(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        String p = exchange.getRequestURI().getRawPath();
        // "https://m.airline.example//emp/..." keeps its double slash once the host is replaced.
        this.path = p.replaceAll("/{2,}", "/");
        this.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String host = exchange.getRequestHeaders().getFirst("Host");
        this.base = "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
        parseForm(exchange.getRequestURI().getRawQuery());
        String trimmed = body.trim();
        if (!trimmed.startsWith("{") && !trimmed.startsWith("[") && trimmed.contains("=")) {
            parseForm(trimmed);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void parseForm(String raw) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            // Names the old client puts into URLs unencoded arrive as they are.
            return s;
        }
    }

    /** The last path segment, e.g. "touch" for /emp/app/zh_CN/touch.html. */
    public String name() {
        String n = path.substring(path.lastIndexOf('/') + 1);
        return n.endsWith(".html") ? n.substring(0, n.length() - 5) : n;
    }

    /** A query or form parameter; null when absent. */
    public String param(String key) {
        return params.get(key);
    }

    /** The raw body parsed as a JSON object, or null when it isn't one. */
    public JsonObject json() {
        if (!jsonRead) {
            jsonRead = true;
            try {
                JsonElement e = new JsonParser().parse(body);
                if (e.isJsonObject()) {
                    json = e.getAsJsonObject();
                }
            } catch (Exception ignored) {
                json = null;
            }
        }
        return json;
    }

    /** A string member of the JSON body; null when absent, JSON null or not a primitive. */
    public String jsonString(String key) {
        JsonObject o = json();
        if (o == null || !o.has(key) || !o.get(key).isJsonPrimitive()) {
            return null;
        }
        return o.get(key).getAsString();
    }

    /** Every value of the named cookie, in the order sent. */
    public List<String> cookies(String name) {
        List<String> out = new ArrayList<>();
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return out;
        }
        for (String h : headers) {
            for (String part : h.split(";")) {
                String c = part.trim();
                if (c.startsWith(name + "=")) {
                    out.add(c.substring(name.length() + 1));
                }
            }
        }
        return out;
    }

    public void setCookie(String cookie) {
        setCookies.add(cookie);
    }
}
