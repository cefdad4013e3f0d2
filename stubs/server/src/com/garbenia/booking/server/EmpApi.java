/*
 * stubs/server: the airline backend's replacement (not the real backend).
 * The emp API of the current app: JSON bodies carrying a sessionKey,
 * answers with "ok" as a JSON boolean; errorCode COMC0003 when the session isn't logged in.
 * Served under any path whose last segment is "<name>.html" (emp/app/zh_CN/<area>/<name>.html).
 */
package com.garbenia.booking.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

class EmpApi {

    static final String NOT_LOGGED_IN = "COMC0003";
    static final String MISSING = "COMC0001";
    static final String INVALID = "COMC0002";

    private final Store store;
    private final PrivateKey privateKey;

    EmpApi(Store store) throws Exception {
        this.store = store;
        this.privateKey = loadPrivateKey();
    }

    void register(Map<String, BookingServer.Handler> routes) {
        routes.put("touch", this::touch);
        routes.put("queryAirport", this::queryAirport);
        routes.put("getAirline", this::getAirline);
        routes.put("customServices", this::customServices);
        routes.put("loadAds", this::loadAds);
        routes.put("activity", this::getActivity);
        routes.put("getActivity", this::getActivity);
        routes.put("lowPriceRec", this::lowPriceRec);
        routes.put("airlines", this::airlines);
        routes.put("cityAirlines", this::cityAirlines);
        routes.put("search", this::search);
        routes.put("queryAgreement", this::queryAgreement);
        routes.put("queryFlightStatus", this::queryFlightStatus);
        routes.put("getIndexMemInfo", this::memInfo);
        routes.put("getMemInfo", this::memInfo);
        routes.put("getUserInfo", this::memInfo);
        routes.put("signChecked", this::signChecked);
        routes.put("signOnPhone", this::signOnPhone);
        routes.put("orderList", this::orderList);
        routes.put("updateHeadImg", this::updateHeadImg);
        routes.put("signOut", this::signOut);
        routes.put("getSignVarifyCode", this::getSignVarifyCode);
        routes.put("phoneSignIn", this::phoneSignIn);
        routes.put("signIn", this::signIn);
        routes.put("thirdLogin", this::thirdLogin);
    }

    // ---- answers ----

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("ok", true);
        return o;
    }

    static JsonObject error(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("ok", false);
        o.addProperty("errorCode", code);
        o.addProperty("errorMessage", message);
        o.addProperty("errorMsg", message);
        return o;
    }

    private static JsonObject missing(String field) {
        return error(MISSING, "缺少参数" + field);
    }

    private static boolean blank(String s) {
        return AppApi.blank(s);
    }

    private String field(Req req, String key) {
        return req.jsonString(key);
    }

    /** The logged-in member of the request's session, or null. */
    private Store.Member loggedIn(Req req) {
        Store.EmpSession s = store.empSession(field(req, "sessionKey"));
        return s == null ? null : store.member(s.memberId);
    }

    private static String fill(String s, Req req) {
        return s == null ? null : s.replace("{base}", req.base);
    }

    /** A link the app opens as it is (toWeb, toH5Url): an H5 path becomes the H5 page's address. */
    private static String link(String gotoType, String url, Req req) {
        return !"THIRDH5".equals(gotoType) && url != null && url.startsWith("/") ? req.base + "/native/#" + url : fill(url, req);
    }

    // ---- touch ----

    private static PrivateKey loadPrivateKey() throws Exception {
        InputStream in = EmpApi.class.getResourceAsStream("/server_private_key.pem");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        String pem = out.toString("UTF-8");
        String b64 = pem.substring(pem.indexOf("-----BEGIN PRIVATE KEY-----") + 27, pem.indexOf("-----END PRIVATE KEY-----"));
        byte[] der = Base64.getMimeDecoder().decode(b64);
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
    }

    /** Undoes utils/Crypt: Base64 of 128-byte RSA/PKCS#1 blocks, each holding up to 117 bytes. */
    private String decrypt(String body) throws Exception {
        byte[] data = Base64.getMimeDecoder().decode(body.replaceAll("\\s", ""));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < data.length; off += 128) {
            out.write(cipher.doFinal(data, off, Math.min(128, data.length - off)));
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private JsonObject touch(Req req) {
        JsonObject in;
        try {
            in = new JsonParser().parse(decrypt(req.body)).getAsJsonObject();
        } catch (Exception e) {
            return error(INVALID, "请求数据无法解密");
        }
        String version = in.has("version") ? in.get("version").getAsString() : null;
        if (blank(version)) {
            return missing("version");
        }
        String key = in.has("sessionKey") ? in.get("sessionKey").getAsString() : null;
        Store.EmpSession s = store.empSession(key);
        if (s == null) {
            s = store.newEmpSession();
        }
        // A login ticket kept by the app (ssoKey) logs the session in again.
        String sso = in.has("ssoKey") ? in.get("ssoKey").getAsString() : null;
        if (sso != null && store.tickets.containsKey(sso)) {
            s.memberId = store.tickets.get(sso);
            s.ssoKey = sso;
        }
        Store.Member m = store.member(s.memberId);
        JsonObject o = ok();
        o.addProperty("sessionKey", s.sessionKey);
        o.addProperty("safeKey", s.safeKey);
        o.addProperty("login", m != null);
        o.addProperty("auth", m != null && "1".equals(m.realNameState));
        if (m != null) {
            o.addProperty("userName", m.name);
        }
        JsonObject update = new JsonObject();
        Store.Release r = store.data.release;
        String status = BookingServer.compareVersions(version, r.minVersion) < 0 ? "mustUpdate"
                : BookingServer.compareVersions(version, r.version) < 0 ? "canUpdate" : "noUpdate";
        update.addProperty("updateStatus", status);
        update.addProperty("updateUrl", req.base + "/apk/" + r.apk);
        o.add("updateStatus", update);
        return o;
    }

    // ---- city tables ----

    private JsonObject cityJson(Store.City c) {
        JsonObject j = new JsonObject();
        j.addProperty("name", c.name);
        j.addProperty("code", c.code);
        j.addProperty("cityCode", c.cityCode);
        j.addProperty("spell", c.spell);
        j.addProperty("initial", c.initial);
        j.addProperty("type", c.type);
        j.addProperty("inter", c.inter);
        j.addProperty("country", c.country);
        // The data ranks hot cities (1 the hottest, 0 not hot); the app shows the largest "hot" first.
        j.addProperty("hot", c.hot > 0 ? 100 - c.hot : 0);
        j.addProperty("airlineType", c.airlineType);
        return j;
    }

    private JsonObject cityGroup(boolean inter) {
        JsonArray cities = new JsonArray();
        List<Store.City> hot = new ArrayList<>();
        for (Store.City c : store.data.cities) {
            if (c.inter == inter) {
                cities.add(cityJson(c));
                if (c.hot > 0) {
                    hot.add(c);
                }
            }
        }
        hot.sort(Comparator.comparingInt(c -> c.hot));
        JsonArray hotCities = new JsonArray();
        for (Store.City c : hot) {
            hotCities.add(cityJson(c));
        }
        JsonObject g = new JsonObject();
        g.add("cities", cities);
        g.add("hotCities", hotCities);
        return g;
    }

    private JsonObject queryAirport(Req req) {
        JsonObject o = ok();
        o.add("domestic", cityGroup(false));
        o.add("international", cityGroup(true));
        return o;
    }

    private JsonObject getAirline(Req req) {
        // Keyed by the departure's city code: the code the app keeps for a picked departure.
        JsonObject map = new JsonObject();
        for (Store.Route r : store.data.routes) {
            String ori = store.city(r.ori).cityCode;
            if (!map.has(ori)) {
                JsonObject g = new JsonObject();
                g.add("cities", new JsonArray());
                map.add(ori, g);
            }
            // The destination's code is its city code too: the search sends both as CITY codes.
            JsonObject dest = cityJson(store.city(r.dest));
            dest.addProperty("code", store.city(r.dest).cityCode);
            map.getAsJsonObject(ori).getAsJsonArray("cities").add(dest);
        }
        JsonObject o = ok();
        o.add("cityAirlines", map);
        return o;
    }

    // ---- tiles and banners ----

    private JsonObject customServices(Req req) {
        JsonArray list = new JsonArray();
        for (Store.ServiceTile t : store.data.services) {
            JsonObject j = new JsonObject();
            j.addProperty("id", t.id);
            j.addProperty("serverType", t.serverType);
            j.addProperty("serverName", t.serverName);
            j.addProperty("url", req.base + "/img/" + t.icon);
            j.addProperty("mainName", t.mainName);
            list.add(j);
        }
        JsonObject o = ok();
        o.add("data", list);
        return o;
    }

    /** The ad position: LoadAdsRequest's second field. */
    private String position(Req req) {
        for (String k : new String[]{"position", "adPosition", "positionCode", "code", "type"}) {
            if (!blank(field(req, k))) {
                return field(req, k);
            }
        }
        return null;
    }

    private JsonArray ads(String position, Req req) {
        JsonArray ads = new JsonArray();
        for (Store.Ad a : store.data.ads.get(position)) {
            JsonObject j = new JsonObject();
            j.addProperty("imgUrl", req.base + "/img/" + a.img);
            j.addProperty("gotoType", a.gotoType);
            j.addProperty("gotoUrl", link(a.gotoType, a.gotoUrl, req));
            ads.add(j);
        }
        return ads;
    }

    private JsonObject loadAds(Req req) {
        return adsOf(req, "广告位不存在");
    }

    /** The answer with the ads of the request's position, or the error (unknown: the one for a position without ads). */
    private JsonObject adsOf(Req req, String unknown) {
        String position = position(req);
        if (blank(position)) {
            return missing("position");
        }
        if (!store.data.ads.containsKey(position)) {
            return error(INVALID, unknown);
        }
        JsonObject o = ok();
        o.add("ads", ads(position, req));
        return o;
    }

    private JsonObject getActivity(Req req) {
        JsonObject o = adsOf(req, "活动不存在");
        if (o.get("ok").getAsBoolean()) {
            o.add("airlines", lowFares(store.data.lowPrice, req));
        }
        return o;
    }

    // ---- low fares ----

    private JsonObject lowFare(Store.Route r, int order, String img, Req req) {
        Object[] low = store.lowest(r, 30);
        if (low == null) {
            return null;
        }
        Store.City ori = store.city(r.ori);
        Store.City dest = store.city(r.dest);
        JsonObject j = new JsonObject();
        j.addProperty("desCityImgUrl", req.base + "/img/" + (img != null ? img : "city-" + dest.code.toLowerCase() + ".png"));
        j.addProperty("orgCode", ori.code);
        j.addProperty("orgCodeType", ori.inter ? "I" : "D");
        j.addProperty("orgName", ori.name);
        j.addProperty("dstCode", dest.code);
        j.addProperty("dstCodeType", dest.inter ? "I" : "D");
        j.addProperty("dstName", dest.name);
        j.addProperty("flightDate", ((LocalDate) low[1]).format(Store.DATE));
        j.addProperty("price", String.valueOf(low[0]));
        j.addProperty("order", order);
        return j;
    }

    private JsonArray lowFares(List<Store.Pair> pairs, Req req) {
        JsonArray list = new JsonArray();
        for (Store.Pair p : pairs) {
            Store.Route r = store.route(p.ori, p.dest);
            JsonObject j = r == null ? null : lowFare(r, p.order, p.img, req);
            if (j != null) {
                list.add(j);
            }
        }
        return list;
    }

    private JsonObject lowPriceRec(Req req) {
        JsonObject o = ok();
        o.add("airlines", lowFares(store.data.lowPrice, req));
        return o;
    }

    private JsonObject airlines(Req req) {
        JsonObject o = ok();
        o.add("airlines", lowFares(store.data.recommend, req));
        return o;
    }

    private JsonObject cityAirlines(Req req) {
        String cityCode = field(req, "cityCode");
        if (blank(cityCode)) {
            return missing("cityCode");
        }
        JsonArray list = new JsonArray();
        int order = 0;
        for (Store.Route r : store.data.routes) {
            if (store.cityMatches(r.ori, cityCode)) {
                JsonObject j = lowFare(r, ++order, null, req);
                if (j != null) {
                    list.add(j);
                }
            }
        }
        JsonObject o = ok();
        o.add("airlines", list);
        return o;
    }

    // ---- search, agreements ----

    private JsonObject search(Req req) {
        String kw = field(req, "keywords");
        if (blank(kw)) {
            return missing("keywords");
        }
        String k = kw.trim().toLowerCase();
        JsonArray results = new JsonArray();
        for (Store.SearchItem item : store.data.search) {
            boolean hit = item.matchItem.toLowerCase().contains(k);
            for (String w : item.keywords) {
                hit |= w.toLowerCase().contains(k) || k.contains(w.toLowerCase());
            }
            if (hit) {
                JsonObject j = new JsonObject();
                j.addProperty("matchItem", item.matchItem);
                j.addProperty("gotoType", item.gotoType);
                j.addProperty("url", link(item.gotoType, item.url, req));
                results.add(j);
            }
        }
        JsonObject o = ok();
        o.add("results", results);
        return o;
    }

    private JsonObject queryAgreement(Req req) {
        String code = field(req, "code");
        if (blank(code)) {
            return missing("code");
        }
        Store.Agreement a = store.data.agreements.get(code);
        if (a == null) {
            JsonObject o = error(INVALID, "协议不存在");
            o.add("list", new JsonArray());
            return o;
        }
        JsonObject doc = new JsonObject();
        doc.addProperty("code", code);
        doc.addProperty("title", a.title);
        doc.addProperty("contentUrl", req.base + "/emp/agreement/" + code + ".html");
        JsonArray list = new JsonArray();
        list.add(doc);
        JsonObject o = ok();
        o.add("list", list);
        return o;
    }

    /** The document page a queryAgreement contentUrl points to. */
    BookingServer.Reply agreementPage(Req req) {
        Store.Agreement a = store.data.agreements.get(req.name());
        if (a == null) {
            return BookingServer.Reply.notFound();
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + a.title + "</title></head><body><h1>"
                + a.title + "</h1><p>" + a.body + "</p></body></html>";
        return new BookingServer.Reply(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- flight status ----

    private JsonObject queryFlightStatus(Req req) {
        String depDate = field(req, "depDate");
        String flightNo = field(req, "flightNo");
        String org = field(req, "orgCode");
        String dst = field(req, "dstCode");
        if (blank(depDate)) {
            return missing("depDate");
        }
        if (blank(flightNo) && (blank(org) || blank(dst))) {
            return missing(blank(org) ? "orgCode" : "dstCode");
        }
        LocalDate date;
        try {
            date = LocalDate.parse(depDate.trim(), Store.DATE);
        } catch (DateTimeParseException e) {
            return error(INVALID, "日期格式错误");
        }
        JsonArray flights = new JsonArray();
        for (Store.Route r : store.data.routes) {
            if (blank(flightNo) && !(store.cityMatches(r.ori, org) && store.cityMatches(r.dest, dst))) {
                continue;
            }
            for (Store.FlightDay f : store.flights(r, date)) {
                if (!blank(flightNo) && !f.sched.fltno.equalsIgnoreCase(flightNo.trim())) {
                    continue;
                }
                flights.add(statusJson(f));
            }
        }
        JsonObject o = ok();
        o.add("flights", flights);
        return o;
    }

    private JsonObject statusJson(Store.FlightDay f) {
        Store.City ori = store.city(f.route.ori);
        Store.City dest = store.city(f.route.dest);
        Store.StatusEvent e = store.statusEvent(f);
        String status = e == null ? "N" : e.status;
        int delay = e == null ? 0 : e.delay;
        LocalDateTime dep = store.departure(f);
        LocalDateTime arr = store.arrival(f);
        LocalDateTime estDep = dep.plusMinutes(delay);
        LocalDateTime estArr = arr.plusMinutes(delay);
        LocalDateTime now = LocalDateTime.now();
        boolean cancelled = "C".equals(status);
        JsonObject j = new JsonObject();
        j.addProperty("fltNo", f.sched.fltno);
        j.addProperty("fltDate", f.date.format(Store.DATE));
        j.addProperty("fltOrgTimePln", dep.format(Store.DATE_TIME));
        j.addProperty("fltOrgTimeEst", cancelled ? "" : estDep.format(Store.DATE_TIME));
        j.addProperty("fltOrgTimeFac", !cancelled && now.isAfter(estDep) ? estDep.format(Store.DATE_TIME) : "");
        j.addProperty("fltDstTimePln", arr.format(Store.DATE_TIME));
        j.addProperty("fltDstTimeEst", cancelled ? "" : estArr.format(Store.DATE_TIME));
        j.addProperty("fltDstTimeFac", !cancelled && now.isAfter(estArr) ? estArr.format(Store.DATE_TIME) : "");
        j.addProperty("fltStatus", status);
        j.addProperty("orgAptName", ori.airport);
        j.addProperty("orgAptEnName", ori.spell);
        j.addProperty("orgAptCode", ori.code);
        j.addProperty("destAptName", dest.airport);
        j.addProperty("destAptEnName", dest.spell);
        j.addProperty("destAptCode", dest.code);
        j.addProperty("fltOrgCity", ori.name);
        j.addProperty("fltDstCity", dest.name);
        return j;
    }

    // ---- member ----

    private JsonObject memInfo(Req req) {
        Store.Member m = loggedIn(req);
        if (m == null) {
            return error(NOT_LOGGED_IN, "用户未登录");
        }
        JsonObject o = ok();
        o.addProperty("memberId", m.memberId);
        o.addProperty("cellphone", m.phone == null ? "" : m.phone);
        o.addProperty("realNameState", m.realNameState);
        o.addProperty("levelName", store.levelName(m));
        JsonObject balance = new JsonObject();
        balance.addProperty("balance", m.balance);
        balance.addProperty("status", m.wallet);
        o.add("balance", balance);
        o.addProperty("proints", String.valueOf(m.points));
        o.addProperty("nickName", m.nickName);
        o.addProperty("headUrl", m.headUrl);
        o.addProperty("growInfo", String.valueOf(m.growth));
        return o;
    }

    private JsonObject signChecked(Req req) {
        Store.Member m = loggedIn(req);
        if (m == null) {
            JsonObject o = error(NOT_LOGGED_IN, "用户未登录");
            o.addProperty("status", false);
            return o;
        }
        JsonObject o = ok();
        o.addProperty("status", m.signDays.contains(LocalDate.now()));
        return o;
    }

    private JsonObject signOnPhone(Req req) {
        Store.Member m = loggedIn(req);
        if (m == null) {
            return error(NOT_LOGGED_IN, "用户未登录");
        }
        if (!"1".equals(m.realNameState)) {
            return error("SIGN0001", "请先完成实名认证");
        }
        if (m.signDays.contains(LocalDate.now())) {
            return error("SIGN0002", "今日已签到");
        }
        m.signDays.add(LocalDate.now());
        m.growth += store.data.signGrowth;
        m.points += store.data.signPoints;
        JsonObject o = ok();
        o.addProperty("growthValue", store.data.signGrowth);
        o.addProperty("totalGrowthValue", m.growth);
        return o;
    }

    private JsonObject orderList(Req req) {
        Store.Member m = loggedIn(req);
        if (m == null) {
            return error(NOT_LOGGED_IN, "用户未登录");
        }
        String orderStatus = field(req, "orderStatus");
        int pageSize = 10;
        try {
            pageSize = Integer.parseInt(field(req, "pageSize"));
        } catch (Exception ignored) {
            pageSize = 10;
        }
        int currentPage = 1;
        try {
            currentPage = Math.max(1, Integer.parseInt(field(req, "currentPage")));
        } catch (Exception ignored) {
            currentPage = 1;
        }
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject order : store.ordersOf(m.memberId)) {
            if (blank(orderStatus) || orderStatus.equals(order.get("status").getAsString())) {
                hits.add(order);
            }
        }
        JsonArray orders = new JsonArray();
        for (int i = (currentPage - 1) * pageSize; i < hits.size() && i < currentPage * pageSize; i++) {
            JsonObject order = hits.get(i);
            JsonObject flt = order.getAsJsonArray("flights").get(0).getAsJsonObject();
            JsonObject j = new JsonObject();
            j.addProperty("orderNo", order.get("orderid").getAsString());
            j.addProperty("orderStatus", order.get("status").getAsString());
            j.addProperty("orderType", "1");
            j.addProperty("orgCode", order.get("ori").getAsString());
            j.addProperty("orgName", order.get("oricn").getAsString());
            j.addProperty("dstCode", order.get("dest").getAsString());
            j.addProperty("dstName", order.get("destcn").getAsString());
            j.addProperty("flightNo", flt.get("fltno").getAsString());
            j.addProperty("flightDate", flt.get("fltdate").getAsString());
            j.addProperty("amount", order.getAsJsonArray("pays").get(0).getAsJsonObject().get("price").getAsInt());
            orders.add(j);
        }
        JsonObject page = new JsonObject();
        page.addProperty("total", hits.size());
        page.addProperty("currentPage", currentPage);
        page.addProperty("pageSize", pageSize);
        JsonObject o = ok();
        o.add("orders", orders);
        o.add("page", page);
        return o;
    }

    private JsonObject updateHeadImg(Req req) {
        Store.Member m = loggedIn(req);
        if (m == null) {
            return error(NOT_LOGGED_IN, "用户未登录");
        }
        String head = field(req, "headImageUrl");
        if (blank(head)) {
            return missing("headImageUrl");
        }
        if (!head.matches("[1-9]")) {
            return error(INVALID, "头像不存在");
        }
        m.headUrl = head;
        return ok();
    }

    private JsonObject signOut(Req req) {
        Store.EmpSession s = store.empSession(field(req, "sessionKey"));
        if (s == null || s.memberId == null) {
            return error(NOT_LOGGED_IN, "用户未登录");
        }
        if (s.ssoKey != null) {
            store.tickets.remove(s.ssoKey);
        }
        s.memberId = null;
        s.ssoKey = null;
        return ok();
    }

    // ---- login ----

    /** Binds the member to the request's session and answers the login (user, ssoKey, accountId). */
    private JsonObject logIn(Req req, Store.Member m) {
        Store.EmpSession s = store.empSession(field(req, "sessionKey"));
        if (s == null) {
            return error(INVALID, "会话已失效，请重新打开应用");
        }
        s.memberId = m.memberId;
        s.ssoKey = store.issueTicket(m.memberId);
        JsonObject o = ok();
        o.add("user", userJson(m));
        o.addProperty("ssoKey", s.ssoKey);
        o.addProperty("accountId", Integer.parseInt(m.memberId.substring(1)));
        return o;
    }

    private JsonObject userJson(Store.Member m) {
        JsonObject u = new JsonObject();
        u.addProperty("memberId", m.memberId);
        u.addProperty("userName", m.name);
        u.addProperty("nickName", m.nickName);
        u.addProperty("cellphone", m.phone);
        u.addProperty("headUrl", m.headUrl);
        u.addProperty("realNameState", m.realNameState);
        return u;
    }

    private JsonObject getSignVarifyCode(Req req) {
        String phone = field(req, "phone");
        if (blank(phone)) {
            return missing("phone");
        }
        if (!phone.matches("1[0-9]{10}")) {
            return error(INVALID, "手机号码格式错误");
        }
        if (store.empSession(field(req, "sessionKey")) == null) {
            return error(INVALID, "会话已失效，请重新打开应用");
        }
        store.issueSms(phone);
        return ok();
    }

    private JsonObject phoneSignIn(Req req) {
        String phone = field(req, "phone");
        String code = field(req, "verifyCode");
        if (blank(phone)) {
            return missing("phone");
        }
        if (blank(code)) {
            return missing("verifyCode");
        }
        if (!store.useSms(phone, code)) {
            return error("USER0002", "验证码错误");
        }
        Store.Member m = store.memberByPhone(phone);
        if (m == null) {
            return error("USER0003", "该手机号未注册");
        }
        return logIn(req, m);
    }

    /** The gateway's field: a BaseRequest carries its data as the JSON text requestJSON. */
    private String gatewayField(Req req, String key) {
        String inner = field(req, "requestJSON");
        if (blank(inner)) {
            return field(req, key);
        }
        JsonObject o = new JsonParser().parse(inner).getAsJsonObject();
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    private JsonObject signIn(Req req) {
        String login = null;
        for (String k : new String[]{"userName", "account", "phone", "loginName"}) {
            if (!blank(gatewayField(req, k))) {
                login = gatewayField(req, k);
                break;
            }
        }
        String password = gatewayField(req, "password");
        if (blank(login)) {
            return missing("userName");
        }
        if (blank(password)) {
            return missing("password");
        }
        Store.Member m = store.memberByLogin(login);
        if (m == null) {
            return error("USER0003", "用户不存在");
        }
        if (!password.equals(m.password)) {
            return error("USER0001", "用户名或密码错误");
        }
        return logIn(req, m);
    }

    private JsonObject thirdLogin(Req req) {
        String type = field(req, "type");
        String value = field(req, "value");
        if (blank(type)) {
            return missing("type");
        }
        if (blank(value)) {
            return missing("value");
        }
        for (Store.Member m : store.members.values()) {
            for (Store.Third t : m.third) {
                if (t.type.equalsIgnoreCase(type) && t.value.equals(value)) {
                    JsonObject o = logIn(req, m);
                    if (o.get("ok").getAsBoolean()) {
                        o.addProperty("bind", true);
                        o.add("thirdUserInfo", thirdJson(t));
                    }
                    return o;
                }
            }
        }
        // Not bound yet: the app goes on to bind a phone (H5 register?type=bindPhone).
        Store.Third t = new Store.Third();
        t.type = type;
        t.value = value;
        t.nickName = "";
        t.headUrl = "";
        JsonObject o = ok();
        o.addProperty("bind", false);
        o.add("thirdUserInfo", thirdJson(t));
        return o;
    }

    private JsonObject thirdJson(Store.Third t) {
        JsonObject j = new JsonObject();
        j.addProperty("bindValue", t.value);
        j.addProperty("thirdType", t.type);
        j.addProperty("nickName", t.nickName);
        j.addProperty("headUrl", t.headUrl);
        return j;
    }
}
