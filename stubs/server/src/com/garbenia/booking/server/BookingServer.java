/*
 * stubs/server: the airline backend's replacement (not the real backend).
 * A small HTTP server (JDK com.sun.net.httpserver, gson) with its state in memory (Store):
 * - emp API of the current app: any path ending in "<name>.html" (EmpApi);
 * - /app servlets of the older screens: the last path segment (AppApi);
 * - the update XML (/apk/UpdateNew.xml, /apk/update.xml), the APK download (/apk/<file>.apk),
 *   agreement pages (/emp/agreement/<code>.html) and images (/img/<name>.png);
 * - for tests: /stub/sms?phone=... and /stub/captcha?jsessionid=... read the codes the server
 *   issued (also smsCode(...) and captcha(...) in-process).
 * Tests: new BookingServer(); int port = server.start(0); System.setProperty("booking.server",
 * "http://127.0.0.1:" + port); ... server.stop(). Command line: main(port) prints the address.
 */
package com.garbenia.booking.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class BookingServer {

    /** One path's work: answers a JsonObject (sent as JSON) or a Reply. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A raw answer: status, content type and bytes. */
    public static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply notFound() {
            return new Reply(404, "text/plain;charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private volatile Store store;
    private volatile Map<String, Handler> empRoutes;
    private volatile Map<String, Handler> appRoutes;
    private volatile EmpApi emp;
    private HttpServer http;
    private ExecutorService executor;

    public BookingServer() {
        System.setProperty("java.awt.headless", "true");
        reset();
    }

    /** Drops all state and starts again from the data file's seed, as a new server would. */
    public synchronized void reset() {
        Store store;
        EmpApi emp;
        try {
            store = new Store();
            emp = new EmpApi(store);
        } catch (Exception e) {
            throw new IllegalStateException("stubs/server: cannot load its data or key", e);
        }
        Map<String, Handler> empRoutes = new LinkedHashMap<>();
        Map<String, Handler> appRoutes = new LinkedHashMap<>();
        emp.register(empRoutes);
        new AppApi(store).register(appRoutes);
        AppSelfService self = new AppSelfService(store);
        self.register(appRoutes);
        new AppBookingApi(store, self).register(appRoutes);
        this.empRoutes = empRoutes;
        this.appRoutes = appRoutes;
        this.emp = emp;
        this.store = store;
    }

    /** Starts on the port (0 = a free one) of the loopback address and answers the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    /** The last SMS code the server issued to the phone, or null. */
    public String smsCode(String phone) {
        synchronized (store) {
            return store.smsCodes.get(phone);
        }
    }

    /** The text of the picture captcha the servlet session was last shown, or null. */
    public String captcha(String jsessionid) {
        synchronized (store) {
            Store.AppSession s = store.appSessions.get(jsessionid);
            return s == null ? null : s.captchas.get("ValidateCode");
        }
    }

    /** Publishes a release: the version the update check offers and the oldest one still allowed. */
    public void release(String version, String minVersion) {
        synchronized (store) {
            store.data.release.version = version;
            store.data.release.minVersion = minVersion;
            store.data.release.apk = "garbenia-" + version + ".apk";
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BookingServer server = new BookingServer();
        int p = server.start(port);
        System.out.println("http://127.0.0.1:" + p);
    }

    // ---- dispatch ----

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        Req req = null;
        try {
            req = new Req(exchange);
            Object out;
            synchronized (store) {
                out = route(req);
            }
            if (out instanceof Reply) {
                reply = (Reply) out;
            } else {
                reply = new Reply(200, "application/json;charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        if (req != null) {
            for (String c : req.setCookies) {
                exchange.getResponseHeaders().add("Set-Cookie", c);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(reply.body);
        os.close();
    }

    private Object route(Req req) throws Exception {
        String path = req.path;
        String name = req.name();
        if (path.startsWith("/stub/")) {
            return stubApi(req, name);
        }
        if (path.startsWith("/img/")) {
            return image(name);
        }
        if (path.startsWith("/emp/agreement/")) {
            return emp.agreementPage(req);
        }
        if (path.endsWith("/UpdateNew.xml") || path.endsWith("/update.xml")) {
            return updateXml(req);
        }
        if (path.endsWith(".apk")) {
            return apk(name);
        }
        if (path.endsWith(".html")) {
            Handler h = empRoutes.containsKey(name) ? empRoutes.get(name) : appRoutes.get(name);
            return h == null ? Reply.notFound() : h.handle(req);
        }
        Handler h = appRoutes.get(name);
        if (h == null) {
            // "appappendBuyServicesQuery": a relative name glued to the base without its slash.
            for (Map.Entry<String, Handler> e : appRoutes.entrySet()) {
                if (name.endsWith(e.getKey())) {
                    h = e.getValue();
                    break;
                }
            }
        }
        return h == null ? Reply.notFound() : h.handle(req);
    }

    private Object stubApi(Req req, String name) {
        JsonObject o = new JsonObject();
        if ("sms".equals(name) && req.param("phone") != null) {
            o.addProperty("phone", req.param("phone"));
            o.addProperty("code", store.smsCodes.get(req.param("phone")));
            return o;
        }
        if ("captcha".equals(name) && req.param("jsessionid") != null) {
            Store.AppSession s = store.appSessions.get(req.param("jsessionid"));
            o.addProperty("jsessionid", req.param("jsessionid"));
            o.addProperty("code", s == null ? null : s.captchas.get("ValidateCode"));
            return o;
        }
        return Reply.notFound();
    }

    // ---- files: update XML, APK, images ----

    /** -1, 0 or 1 as version a is older than, equal to or newer than b ("1.10" > "1.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0;
            int q = i < y.length ? number(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int number(String s) {
        String d = s.replaceAll("[^0-9].*$", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    private Reply updateXml(Req req) {
        Store.Release r = store.data.release;
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<info>\n"
                + "  <version>" + r.version + "</version>\n"
                + "  <minversion>" + r.minVersion + "</minversion>\n"
                + "  <domain>" + req.base + "</domain>\n"
                + "  <url>" + req.base + "/apk/" + r.apk + "</url>\n"
                + "  <description>" + r.note + "</description>\n"
                + "</info>\n";
        return new Reply(200, "text/xml;charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** The published release's package (a zip naming package and version; not installable here). */
    private Reply apk(String file) throws IOException {
        Store.Release r = store.data.release;
        if (!file.equals(r.apk) && !file.equals("app-debug.apk")) {
            return Reply.notFound();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry("META-INF/release.properties"));
        zip.write(("package=com.garbenia.booking\nversionName=" + r.version + "\n").getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return new Reply(200, "application/vnd.android.package-archive", out.toByteArray());
    }

    /** A small PNG for an image name: its colour comes from the name. */
    private Reply image(String name) throws IOException {
        if (!name.endsWith(".png")) {
            return Reply.notFound();
        }
        BufferedImage img = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xffffff));
        g.fillRect(0, 0, 64, 40);
        g.dispose();
        return png(img);
    }

    /** A picture captcha: the text drawn on a light background. */
    static Reply captchaImage(String text) throws IOException {
        BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xeeeeee));
        g.fillRect(0, 0, 80, 30);
        g.setColor(new Color(0x333366));
        try {
            g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
            g.drawString(text, 10, 22);
        } catch (Throwable noFonts) {
            // A machine without fonts still gets the picture, without its text.
        }
        g.dispose();
        return png(img);
    }

    private static Reply png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }
}
