/*
 * stubs/server: the airline backend's replacement (not the real backend).
 * The /app servlets of the older screens' booking and after-sale flows (reference
 * lists, search/booking/payment, orders/refunds/changes/name change/added services,
 * irregular-flight rescheduling), under AppApi's conventions: form or raw JSON body, JSESSIONID
 * session, errorcode/errordesc. State: the draft order each GetFlight opens (what ChangeFlt,
 * ChangePsg and ChangeSeat put in it), moved by CommitOrder into the Store's orders, where payments,
 * tickets, seats, services, refunds, changes and name changes are recorded. Its own seed data (fare
 * products, service catalogue, card gateways, seat maps, countries, one order on a disrupted flight)
 * is the "booking" key of booking-server-data.json.
 */
package com.garbenia.booking.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

class AppBookingApi {

    static final String[] PRODUCTS = {"01", "02", "03"};
    static final int PAY_MINUTES = 30;

    private final Store store;
    private final JsonObject seed;
    /** Draft orders by id: opened by GetFlight, moved into store.orders by CommitOrder. */
    private final Map<String, JsonObject> drafts;
    /** The one taken-seat check of all seat maps (AppSelfService.takenSeats). */
    private final AppSelfService self;
    private long ticketSeq = 3000000000L;

    AppBookingApi(Store store, AppSelfService self) {
        this.store = store;
        this.drafts = store.drafts;
        this.self = self;
        Reader r = new InputStreamReader(Store.class.getResourceAsStream("/booking-server-data.json"), StandardCharsets.UTF_8);
        seed = new JsonParser().parse(r).getAsJsonObject().getAsJsonObject("booking");
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject o = seedOrder(e.getAsJsonObject());
            store.orders.put(o.get("orderid").getAsString(), o);
        }
    }

    void register(Map<String, BookingServer.Handler> routes) {
        routes.put("GetFlightLine", this::getFlightLine);
        routes.put("GetLocalName", this::getLocalName);
        routes.put("CountryListQuery", this::countryListQuery);
        routes.put("GetCountry", this::getCountry);
        routes.put("GetFlight", this::getFlight);
        routes.put("GetPrices", this::getPrices);
        routes.put("ChangeFlt", this::changeFlt);
        routes.put("GetOrder", this::getOrder);
        routes.put("GetImage", this::getImage);
        routes.put("GetOfflinePriceOfBaggagePerKg", this::baggagePrice);
        routes.put("ChangePsg", this::changePsg);
        routes.put("GetSeats", this::getSeats);
        routes.put("ChangeSeat", this::changeSeat);
        routes.put("CommitOrder", this::commitOrder);
        for (String page : RULES.keySet()) {
            routes.put(page, this::rulesPage);
        }
        routes.put("GetPayAliApp", this::getPayAliApp);
        routes.put("GetPayGw", this::getPayGw);
        routes.put("SyncPay", this::syncPay);
        routes.put("GetOrderList", this::getOrderList);
        routes.put("GetOrderStatus", this::getOrderStatus);
        routes.put("DeleteOrder", this::deleteOrder);
        routes.put("ClearInvalidService", this::clearInvalidService);
        routes.put("OrderSplitApp", this::orderSplit);
        routes.put("CancelQuery", this::cancelQuery);
        routes.put("CancelCommit", this::cancelCommit);
        routes.put("QueryChgFlight", this::queryChgFlight);
        routes.put("ChangeFlightDate", this::changeFlightDate);
        routes.put("QueryServices", this::queryServices);
        routes.put("BuyServices", this::buyServices);
        routes.put("CommitBuyServices", this::commitBuyServices);
        routes.put("ChangePsgName", this::changePsgName);
        routes.put("queryAnmOd", this::queryAnmOd);
    }

    // ---- conventions ----

    private static JsonObject error(String desc) {
        return AppApi.error(AppApi.INVALID, desc);
    }

    private static JsonObject missing(String field) {
        return AppApi.missing(field);
    }

    private static JsonObject notLoggedIn() {
        return AppApi.error(AppApi.NOT_LOGGED_IN, "请先登录");
    }

    private static boolean blank(String s) {
        return AppApi.blank(s);
    }

    /** A parameter from the query or form, or else from a JSON body. */
    private static String arg(Req req, String key) {
        return AppSelfService.arg(req, key);
    }

    private static String str(JsonObject o, String key) {
        return AppApi.str(o, key);
    }

    private static int num(JsonObject o, String key) {
        String s = str(o, key);
        return s.matches("-?[0-9]+") ? Integer.parseInt(s) : 0;
    }

    private static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        if (o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** "yyyy-MM-dd" or "yyyyMMdd" (anything after the date ignored); null when neither. */
    private static LocalDate date(String s) {
        if (s == null) {
            return null;
        }
        String d = s.trim();
        try {
            if (d.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}.*")) {
                return LocalDate.parse(d.substring(0, 10), Store.DATE);
            }
            if (d.matches("[0-9]{8}.*")) {
                return LocalDate.parse(d.substring(0, 8), Store.YMD);
            }
        } catch (Exception ignored) {
            return null;
        }
        return null;
    }

    private static String now() {
        return LocalDateTime.now().format(Store.DATE_TIME);
    }

    // ---- seed: reference data ----

    private JsonObject product(String code) {
        JsonObject p = seed.getAsJsonObject("products");
        return code != null && p.has(code) ? p.getAsJsonObject(code) : null;
    }

    private JsonObject serviceDetail(String code) {
        for (JsonObject g : list(seed, "services")) {
            for (JsonObject d : list(g, "detail")) {
                if (d.get("code").getAsString().equals(code)) {
                    d = d.deepCopy();
                    d.addProperty("type", g.get("code").getAsString());
                    return d;
                }
            }
        }
        return null;
    }

    private String ename(String code) {
        JsonObject n = seed.getAsJsonObject("cityNames");
        return n.has(code) ? n.get(code).getAsString() : code;
    }

    /** The route between two airport or city codes, or null. */
    private Store.Route route(String ori, String dest) {
        for (Store.Route r : store.data.routes) {
            if (store.cityMatches(r.ori, ori) && store.cityMatches(r.dest, dest)) {
                return r;
            }
        }
        return null;
    }

    private boolean international(Store.Route r) {
        return store.city(r.ori).inter || store.city(r.dest).inter;
    }

    private boolean departed(Store.FlightDay f) {
        return !store.departure(f).isAfter(LocalDateTime.now());
    }

    /** The dated flight an order flight names, or null. */
    private Store.FlightDay flightDay(JsonObject flight) {
        LocalDate d = date(str(flight, "fltdate"));
        return d == null ? null : store.flight(str(flight, "fltno"), d);
    }

    /** A disrupted flight: delayed or cancelled in the flight-status records. */
    private boolean irregular(Store.FlightDay f) {
        Store.StatusEvent e = f == null ? null : store.statusEvent(f);
        return e != null && ("D".equals(e.status) || "C".equals(e.status));
    }

    // ---- prices ----

    private static int round10(int v) {
        return (v + 5) / 10 * 10;
    }

    /** price, tax, yq, cn of one passenger type on one flight and fare product. */
    private int[] fareOf(Store.FlightDay f, String productCode, String psgtype) {
        int fare = store.fare(f, productCode);
        boolean inter = international(f.route);
        int tax = inter ? f.sched.tax : 0;
        int cn = inter ? 0 : f.sched.tax;
        if ("CHD".equals(psgtype)) {
            JsonObject p = product(productCode);
            return new int[]{round10(fare * (p == null ? 50 : p.get("chdRate").getAsInt()) / 100), tax, f.sched.yq / 2, 0};
        }
        if ("INF".equals(psgtype)) {
            return new int[]{round10(fare / 10), 0, 0, 0};
        }
        return new int[]{fare, tax, f.sched.yq, cn};
    }

    /** The sum over the order's flights of fareOf. */
    private int[] orderFare(JsonObject o, String psgtype) {
        int[] sum = new int[4];
        for (JsonObject fl : list(o, "flights")) {
            Store.FlightDay f = flightDay(fl);
            if (f == null) {
                continue;
            }
            int[] p = fareOf(f, str(fl, "productcode"), psgtype);
            for (int i = 0; i < 4; i++) {
                sum[i] += p[i];
            }
        }
        return sum;
    }

    private static int total(JsonObject psg) {
        return num(psg, "price") + num(psg, "tax") + num(psg, "yq") + num(psg, "cn");
    }

    // ---- flights as the screens read them ----

    /** An order's flight ([A.1]/[A.5] flights item) with its fare product, rules and service catalogue. */
    private JsonObject orderFlight(Store.FlightDay f, String productCode) {
        JsonObject j = store.flightJson(f, productCode);
        JsonObject p = product(productCode);
        j.addProperty("oritem", "");
        j.addProperty("desttem", "");
        j.addProperty("sercicetype", p == null ? "" : p.get("name").getAsString());
        j.addProperty("farecomment", p == null ? "" : p.get("farecomment").getAsString());
        j.addProperty("farebasis", productCode + f.sched.fltno.substring(2));
        j.addProperty("num", "1");
        j.addProperty("stops", 0);
        j.addProperty("stopair", "");
        j.addProperty("stopaircn", "");
        j.addProperty("stoparrtime", "");
        j.addProperty("stopdeptime", "");
        j.addProperty("stopportcn", "");
        j.addProperty("stoptem", "");
        j.addProperty("meal", "");
        j.addProperty("chg", "Y");
        j.addProperty("tourcode", "");
        j.addProperty("usestatus", departed(f) ? "F" : "O");
        j.add("product", p == null ? new JsonArray() : p.getAsJsonArray("items").deepCopy());
        j.add("service", seed.getAsJsonArray("services").deepCopy());
        return j;
    }

    /** A flight search item F ([A.2]). */
    private JsonObject searchItem(Store.FlightDay f, String pcode, String procode) {
        JsonObject item = new JsonObject();
        item.addProperty("code", f.sched.fltno + f.date.format(Store.YMD));
        item.addProperty("pcode", pcode);
        item.addProperty("procode", procode);
        item.addProperty("via", "");
        for (String p : PRODUCTS) {
            int[] fare = fareOf(f, p, "ADT");
            item.addProperty("fare" + p, fare[0]);
            item.addProperty("fare" + p + "tax", String.valueOf(fare[1] + fare[2] + fare[3]));
            item.add("product" + p, product(p).getAsJsonArray("items").deepCopy());
        }
        JsonObject seg = orderFlight(f, "");
        JsonArray flight = new JsonArray();
        for (String k : new String[]{"product", "service", "productcode", "sercicetype", "farecomment", "farebasis", "chg", "usestatus", "meal", "tourcode", "num"}) {
            seg.remove(k);
        }
        flight.add(seg);
        item.add("flight", flight);
        return item;
    }

    /** A flight of QueryChgFlight ([model/FlightsBean]: every value a string). */
    private JsonObject changeCandidate(Store.FlightDay f, String productCode) {
        JsonObject j = orderFlight(f, productCode);
        j.remove("product");
        j.remove("service");
        return j;
    }

    // ---- orders: lookup, access, views ----

    private JsonObject findOrder(String id) {
        if (blank(id)) {
            return null;
        }
        JsonObject o = drafts.get(id);
        return o != null ? o : store.orders.get(id);
    }

    /** The orders this session verified by phone + SMS code: queryAnmOd's, and adoptQuery's for the add-ons. */
    @SuppressWarnings("unchecked")
    static Set<String> verified(Store.AppSession s) {
        Object v = s.attrs.get("anmOrders");
        if (v == null) {
            v = new HashSet<String>();
            s.attrs.put("anmOrders", v);
        }
        return (Set<String>) v;
    }

    /** Null when the session may act on the order: its member owns it, or (flag=Y) the session verified it. */
    private JsonObject denied(Store.AppSession s, JsonObject o, boolean flagY) {
        if (drafts.containsKey(str(o, "orderid"))) {
            return null;
        }
        if (s.memberId != null && s.memberId.equals(str(o, "memberid"))) {
            return null;
        }
        if (flagY && verified(s).contains(str(o, "orderid"))) {
            return null;
        }
        return s.memberId == null && !flagY ? notLoggedIn() : error("订单不存在");
    }

    private JsonObject mainPay(JsonObject o) {
        List<JsonObject> pays = list(o, "pays");
        return pays.isEmpty() ? null : pays.get(0);
    }

    private static long secondsLeft(JsonObject pay) {
        String d = str(pay, "deadline");
        if (d.isEmpty() || !"N".equals(str(pay, "paystatus"))) {
            return 0;
        }
        return Math.max(0, Duration.between(LocalDateTime.now(), LocalDateTime.parse(d, Store.DATE_TIME)).getSeconds());
    }

    /** An unpaid order whose ticket payment ran out of time becomes invalid ("A"). */
    private void expire(JsonObject o) {
        JsonObject pay = mainPay(o);
        if ("1".equals(str(o, "status")) && pay != null && "N".equals(str(pay, "paystatus")) && secondsLeft(pay) == 0) {
            o.addProperty("status", "A");
        }
    }

    static boolean refunded(JsonObject o) {
        String st = str(o, "status");
        return "6".equals(st) || "7".equals(st);
    }

    private boolean anyDeparted(JsonObject o) {
        for (JsonObject fl : list(o, "flights")) {
            Store.FlightDay f = flightDay(fl);
            if (f != null && departed(f)) {
                return true;
            }
        }
        return false;
    }

    private boolean allDeparted(JsonObject o) {
        for (JsonObject fl : list(o, "flights")) {
            Store.FlightDay f = flightDay(fl);
            if (f != null && !departed(f)) {
                return false;
            }
        }
        return true;
    }

    private static boolean unpaid(JsonObject o) {
        for (JsonObject p : list(o, "pays")) {
            if ("N".equals(str(p, "paystatus"))) {
                return true;
            }
        }
        return false;
    }

    /** The order as GetOrder answers it ([A.1]; with flag=Y also [A.5] plus "split"). */
    private JsonObject view(JsonObject o, boolean flagY) {
        expire(o);
        JsonObject v = o.deepCopy();
        for (String t : new String[]{"ADT", "CHD", "INF"}) {
            int[] f = orderFare(o, t);
            String k = t.toLowerCase();
            v.addProperty(k + "price", f[0]);
            v.addProperty(k + "tax", f[1]);
            v.addProperty(k + "yq", f[2]);
            v.addProperty(k + "cn", f[3]);
        }
        JsonArray flights = new JsonArray();
        for (JsonObject fl : list(o, "flights")) {
            Store.FlightDay f = flightDay(fl);
            JsonObject full = f == null ? fl.deepCopy() : orderFlight(f, str(fl, "productcode"));
            for (Map.Entry<String, JsonElement> e : fl.entrySet()) {
                full.add(e.getKey(), e.getValue().deepCopy());
            }
            if (!full.has("service")) {
                full.add("service", seed.getAsJsonArray("services").deepCopy());
            }
            flights.add(full);
        }
        v.add("flights", flights);
        String comment = flights.size() > 0 ? str(flights.get(0).getAsJsonObject(), "farecomment") : "";
        for (JsonElement e : v.getAsJsonArray("psgs")) {
            JsonObject p = e.getAsJsonObject();
            if (!p.has("fee")) {
                p.addProperty("fee", "0");
            }
            if (!p.has("farecomment")) {
                p.addProperty("farecomment", comment);
            }
        }
        for (JsonElement e : v.getAsJsonArray("pays")) {
            JsonObject p = e.getAsJsonObject();
            p.addProperty("paytime", secondsLeft(p));
        }
        for (String k : new String[]{"services", "seats"}) {
            if (!v.has(k)) {
                v.add(k, new JsonArray());
            }
        }
        if (flagY) {
            int adults = 0;
            for (JsonObject p : list(o, "psgs")) {
                if (!"INF".equals(str(p, "psgtype"))) {
                    adults++;
                }
            }
            v.addProperty("split", adults > 1 ? "Y" : "N");
        }
        v.remove("search");
        return v;
    }

    /** An order-list item ([A.3], model/Order). */
    private JsonObject listItem(JsonObject o, String onlyName) {
        expire(o);
        List<JsonObject> flights = list(o, "flights");
        JsonObject first = flights.get(0);
        JsonObject it = new JsonObject();
        it.addProperty("oid", str(o, "orderid"));
        it.addProperty("memberid", str(o, "memberid"));
        it.addProperty("status", str(o, "status"));
        it.addProperty("round", str(o, "round"));
        it.addProperty("cur", str(o, "cur"));
        it.addProperty("currency", str(o, "cur"));
        it.addProperty("contact1", str(o, "contact1"));
        it.addProperty("contact_phone1", str(o, "contact_phone1"));
        it.addProperty("contact2", str(o, "contact2"));
        it.addProperty("contact_phone2", str(o, "contact_phone2"));
        it.addProperty("date_created", str(o, "date_created"));
        it.addProperty("datecreated", str(o, "date_created").length() >= 8 ? str(o, "date_created").substring(0, 8) : "");
        it.addProperty("datetravel", str(first, "fltdate"));
        it.addProperty("godate", str(first, "fltdate"));
        it.addProperty("datereturn", flights.size() > 1 ? str(flights.get(1), "fltdate") : "");
        it.addProperty("ori", str(first, "ori"));
        it.addProperty("oricn", str(first, "oricn"));
        it.addProperty("oriapcn", str(first, "oriapcn"));
        it.addProperty("dest", str(first, "dest"));
        it.addProperty("destcn", str(first, "destcn"));
        it.addProperty("destapcn", str(first, "destapcn"));
        StringBuilder fltnos = new StringBuilder();
        for (JsonObject fl : flights) {
            fltnos.append(fltnos.length() > 0 ? "\r\n" : "").append(str(fl, "fltno"));
        }
        it.addProperty("flightno", fltnos.toString());
        StringBuilder names = new StringBuilder();
        boolean allRefunded = true;
        int n = 0;
        for (JsonObject p : list(o, "psgs")) {
            allRefunded &= "Y".equals(str(p, "restatus"));
            if (onlyName == null || onlyName.equalsIgnoreCase(str(p, "name"))) {
                names.append(names.length() > 0 ? "\n" : "").append(str(p, "name"));
            }
            n++;
        }
        it.addProperty("psgname", names.toString());
        it.addProperty("psgnum", String.valueOf(n));
        it.addProperty("restatus", n > 0 && allRefunded ? "Y" : "N");
        int paid = 0;
        int notPaid = 0;
        String payid = "";
        for (JsonObject p : list(o, "pays")) {
            if ("Y".equals(str(p, "paystatus"))) {
                paid += num(p, "price");
            } else {
                notPaid += num(p, "price");
                payid = payid.isEmpty() ? str(p, "seqno") : payid;
            }
        }
        JsonObject main = mainPay(o);
        it.addProperty("payid", payid.isEmpty() && main != null ? str(main, "seqno") : payid);
        it.addProperty("paymoney", paid);
        it.addProperty("notpaymoney", notPaid);
        it.addProperty("tt", paid + notPaid);
        it.addProperty("canpay", notPaid > 0 && !"A".equals(str(o, "status")) ? "Y" : "N");
        StringBuilder seats = new StringBuilder();
        for (JsonObject s : list(o, "seats")) {
            seats.append(seats.length() > 0 ? " " : "").append(str(s, "fltno")).append(":").append(str(s, "seatno"));
        }
        it.addProperty("seats", seats.toString());
        return it;
    }

    // ---- payments ----

    private JsonObject newPay(JsonObject o, String type, int price) {
        JsonArray pays = o.getAsJsonArray("pays");
        JsonObject pay = new JsonObject();
        pay.addProperty("seqno", str(o, "orderid") + "-" + (pays.size() + 1));
        pay.addProperty("type", type);
        pay.addProperty("price", price);
        pay.addProperty("paystatus", price > 0 ? "N" : "Y");
        pay.addProperty("createddate", now());
        pay.addProperty("deadline", LocalDateTime.now().plusMinutes(PAY_MINUTES).format(Store.DATE_TIME));
        pay.addProperty("restatus", "N");
        pay.addProperty("fareinfo", "");
        pay.addProperty("payfee", "0");
        pays.add(pay);
        return pay;
    }

    private JsonObject findPay(JsonObject o, String payid) {
        for (JsonObject p : list(o, "pays")) {
            if (str(p, "seqno").equals(payid)) {
                return p;
            }
        }
        return null;
    }

    /** The latest unpaid payment still in time, or null. */
    private JsonObject openPay(JsonObject o) {
        JsonObject found = null;
        for (JsonObject p : list(o, "pays")) {
            if ("N".equals(str(p, "paystatus")) && secondsLeft(p) > 0) {
                found = p;
            }
        }
        return found;
    }

    private String issueTicket() {
        ticketSeq++;
        return "902-" + ticketSeq;
    }

    /** What a settled payment does: tickets, services and seats become paid, a name change applies. */
    private void settle(JsonObject o, JsonObject pay) {
        String payid = str(pay, "seqno");
        String type = str(pay, "type");
        if ("TKT".equals(type) || type.isEmpty()) {
            o.addProperty("status", "3");
            for (JsonObject p : list(o, "psgs")) {
                if (str(p, "ticketno").isEmpty()) {
                    p.addProperty("ticketno", issueTicket());
                }
            }
        }
        for (String k : new String[]{"services", "seats"}) {
            for (JsonObject r : list(o, k)) {
                if (payid.equals(str(r, "payid"))) {
                    r.addProperty("paystatus", "Y");
                }
            }
        }
        if ("CHN".equals(type)) {
            for (JsonObject p : list(o, "psgs")) {
                if (str(p, "psgid").equals(str(pay, "psgid"))) {
                    rename(o, p, str(pay, "newname"));
                }
            }
        }
    }

    private void rename(JsonObject o, JsonObject p, String newname) {
        String old = str(p, "name");
        p.addProperty("name", newname);
        int slash = newname.indexOf('/');
        if (slash >= 0) {
            p.addProperty("lastname", newname.substring(0, slash));
            p.addProperty("firstname", newname.substring(slash + 1));
        } else if (newname.length() > 1) {
            p.addProperty("lastname", newname.substring(0, 1));
            p.addProperty("firstname", newname.substring(1));
        }
        for (String k : new String[]{"services", "seats"}) {
            for (JsonObject r : list(o, k)) {
                if (str(r, "psgid").equals(str(p, "psgid"))) {
                    r.addProperty("psgname", newname);
                }
            }
        }
        JsonObject change = new JsonObject();
        change.addProperty("psgid", str(p, "psgid"));
        change.addProperty("oldname", old);
        change.addProperty("newname", newname);
        change.addProperty("date", now());
        records(o, "namechanges").add(change);
    }

    private static JsonArray records(JsonObject o, String key) {
        if (!o.has(key)) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    // ---- B reference lists ----

    private Object getFlightLine(Req req) {
        store.appSession(req);
        JsonArray line = new JsonArray();
        for (Store.Route r : store.data.routes) {
            JsonObject l = new JsonObject();
            l.addProperty("ori", r.ori);
            l.addProperty("oricname", store.city(r.ori).name);
            l.addProperty("oriename", ename(r.ori));
            l.addProperty("dest", r.dest);
            l.addProperty("destcname", store.city(r.dest).name);
            l.addProperty("destename", ename(r.dest));
            line.add(l);
        }
        JsonObject o = new JsonObject();
        o.add("line", line);
        return o;
    }

    /** The default origin: where the member's latest order departed from, else the hottest domestic airport. */
    private Object getLocalName(Req req) {
        Store.AppSession s = store.appSession(req);
        String airport = null;
        if (s.memberId != null) {
            for (JsonObject o : store.ordersOf(s.memberId)) {
                airport = str(o, "ori");
            }
        }
        if (airport == null) {
            int best = Integer.MAX_VALUE;
            for (Store.City c : store.data.cities) {
                if (!c.inter && c.hot > 0 && c.hot < best) {
                    best = c.hot;
                    airport = c.code;
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("airport", airport);
        return o;
    }

    private Object countryListQuery(Req req) {
        store.appSession(req);
        JsonObject o = new JsonObject();
        o.add("cnt", seed.getAsJsonArray("countries").deepCopy());
        return o;
    }

    private Object getCountry(Req req) {
        store.appSession(req);
        JsonArray cnt = new JsonArray();
        for (JsonObject c : list(seed, "countries")) {
            JsonObject x = new JsonObject();
            x.addProperty("cname", str(c, "cname"));
            x.addProperty("code", str(c, "codeoth"));
            cnt.add(x);
        }
        JsonObject o = new JsonObject();
        o.add("cnt", cnt);
        return o;
    }

    // ---- GetFlight, GetPrices ----

    private List<Store.FlightDay> bookable(Store.Route r, LocalDate d) {
        List<Store.FlightDay> out = new ArrayList<>();
        for (Store.FlightDay f : store.flights(r, d)) {
            if (!departed(f)) {
                out.add(f);
            }
        }
        return out;
    }

    private Object getFlight(Req req) {
        Store.AppSession s = store.appSession(req);
        String ori = arg(req, "ori");
        String dest = arg(req, "dest");
        if (blank(ori) || blank(dest)) {
            return missing(blank(ori) ? "出发城市" : "到达城市");
        }
        if (blank(arg(req, "traveldate"))) {
            return missing("出发日期");
        }
        LocalDate go = date(arg(req, "traveldate"));
        LocalDate back = blank(arg(req, "returndate")) ? null : date(arg(req, "returndate"));
        if (go == null || (!blank(arg(req, "returndate")) && back == null)) {
            return error("日期格式错误");
        }
        if (go.isBefore(LocalDate.now())) {
            return error("出发日期不能早于今天");
        }
        if (back != null && back.isBefore(go)) {
            return error("返程日期不能早于去程日期");
        }
        Store.Route r = route(ori, dest);
        Store.Route rb = back == null ? null : route(dest, ori);
        if (r == null || (back != null && rb == null)) {
            return error(r == null ? "该航线暂无航班" : "该航线暂无返程航班");
        }
        JsonObject d = new JsonObject();
        String id = store.newOrderId();
        d.addProperty("orderid", id);
        d.addProperty("memberid", s.memberId == null ? "" : s.memberId);
        d.addProperty("status", "0");
        d.addProperty("cur", blank(arg(req, "currency")) ? "CNY" : arg(req, "currency"));
        d.addProperty("round", back == null ? "S" : "R");
        d.addProperty("date_created", LocalDate.now().format(Store.YMD));
        d.addProperty("ori", r.ori);
        d.addProperty("oricn", store.city(r.ori).name);
        d.addProperty("dest", r.dest);
        d.addProperty("destcn", store.city(r.dest).name);
        d.addProperty("isinternational", international(r) ? "I" : "D");
        JsonObject search = new JsonObject();
        search.addProperty("traveldate", go.format(Store.YMD));
        search.addProperty("returndate", back == null ? "" : back.format(Store.YMD));
        d.add("search", search);
        for (String k : new String[]{"flights", "psgs", "pays", "services", "seats"}) {
            d.add(k, new JsonArray());
        }
        drafts.put(id, d);

        JsonArray goflight = new JsonArray();
        JsonArray backflight = new JsonArray();
        for (Store.FlightDay f : bookable(r, go)) {
            JsonObject item = searchItem(f, "", "");
            goflight.add(item);
            if (back == null) {
                continue;
            }
            for (String p : PRODUCTS) {
                if (item.get("fare" + p).getAsInt() == 0) {
                    continue;
                }
                for (Store.FlightDay b : bookable(rb, back)) {
                    if (store.departure(b).isAfter(store.arrival(f))) {
                        backflight.add(searchItem(b, item.get("code").getAsString(), p));
                    }
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("orderid", id);
        o.add("goflight", goflight);
        o.add("backflight", backflight);
        return o;
    }

    /** The lowest first-product fare of the route on the day; 0 when nothing can be booked. */
    private int lowest(Store.Route r, LocalDate d) {
        int best = 0;
        for (Store.FlightDay f : bookable(r, d)) {
            int p = store.fare(f, "01");
            if (p > 0 && (best == 0 || p < best)) {
                best = p;
            }
        }
        return best;
    }

    private Object getPrices(Req req) {
        store.appSession(req);
        String ori = arg(req, "ori");
        String dest = arg(req, "dest");
        if (blank(ori) || blank(dest) || blank(arg(req, "traveldate"))) {
            return missing(blank(ori) ? "出发城市" : blank(dest) ? "到达城市" : "出发日期");
        }
        LocalDate go = date(arg(req, "traveldate"));
        LocalDate back = blank(arg(req, "returndate")) ? null : date(arg(req, "returndate"));
        String around = arg(req, "arounddays");
        if (go == null || (!blank(arg(req, "returndate")) && back == null) || (around != null && !around.matches("[0-9]{1,3}"))) {
            return error("查询条件格式错误");
        }
        int days = blank(around) ? 3 : Integer.parseInt(around);
        Store.Route r = route(ori, dest);
        Store.Route rb = back == null ? null : route(dest, ori);
        if (r == null || (back != null && rb == null)) {
            return error("该航线暂无航班");
        }
        LocalDate today = LocalDate.now();
        JsonArray infos = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (int i = -days; i <= days; i++) {
            LocalDate g = go.plusDays(i);
            if (g.isBefore(today) || (back != null && g.isAfter(back))) {
                continue;
            }
            addFare(infos, seen, r, g, rb, back);
        }
        if (back != null) {
            for (int i = -days; i <= days; i++) {
                LocalDate b = back.plusDays(i);
                if (!b.isBefore(go)) {
                    addFare(infos, seen, r, go, rb, b);
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("fareinfos", infos);
        return o;
    }

    private void addFare(JsonArray infos, Set<String> seen, Store.Route r, LocalDate go, Store.Route rb, LocalDate back) {
        String key = go + "/" + back;
        int p = lowest(r, go);
        int q = back == null ? 0 : lowest(rb, back);
        if (!seen.add(key) || p == 0 || (back != null && q == 0)) {
            return;
        }
        JsonObject f = new JsonObject();
        f.addProperty("godate", go.format(Store.DATE));
        f.addProperty("backdate", back == null ? "" : back.format(Store.DATE));
        f.addProperty("price", String.valueOf(p + q));
        infos.add(f);
    }

    // ---- ChangeFlt, GetOrder ----

    private JsonObject draft(String id) {
        return blank(id) ? null : drafts.get(id);
    }

    private JsonObject notDraft(String id) {
        if (blank(id)) {
            return missing("订单号");
        }
        return store.orders.containsKey(id) ? error("订单已提交，不能修改") : error("订单不存在");
    }

    /** Checks a chosen flight of the draft; answers the dated flight or an error JsonObject. */
    private Object pickFlight(JsonObject d, String fltno, String code, boolean back) {
        if (product(code) == null) {
            return error("舱位代码错误");
        }
        LocalDate day = date(str(d.getAsJsonObject("search"), back ? "returndate" : "traveldate"));
        if (day == null) {
            return error("单程订单不能选择返程航班");
        }
        Store.FlightDay f = store.flight(fltno, day);
        String ori = back ? str(d, "dest") : str(d, "ori");
        String dest = back ? str(d, "ori") : str(d, "dest");
        if (f == null || !f.route.ori.equals(ori) || !f.route.dest.equals(dest)) {
            return error("航班不存在");
        }
        if (departed(f)) {
            return error("航班已起飞");
        }
        if (store.fare(f, code) <= 0) {
            return error("该舱位已售完");
        }
        return f;
    }

    private Object changeFlt(Req req) {
        store.appSession(req);
        String id = arg(req, "orderid");
        JsonObject d = draft(id);
        if (d == null) {
            return notDraft(id);
        }
        String goNo = arg(req, "goflightno");
        if (blank(goNo)) {
            return missing("去程航班");
        }
        Object go = pickFlight(d, goNo, arg(req, "gocode"), false);
        if (go instanceof JsonObject) {
            return go;
        }
        JsonArray flights = new JsonArray();
        flights.add(orderFlight((Store.FlightDay) go, arg(req, "gocode")));
        String backNo = arg(req, "backflightno");
        if (!blank(backNo)) {
            Object back = pickFlight(d, backNo, arg(req, "backcode"), true);
            if (back instanceof JsonObject) {
                return back;
            }
            if (!store.departure((Store.FlightDay) back).isAfter(store.arrival((Store.FlightDay) go))) {
                return error("返程航班须在去程航班到达之后");
            }
            flights.add(orderFlight((Store.FlightDay) back, arg(req, "backcode")));
        }
        for (JsonElement e : flights) {
            JsonObject fl = e.getAsJsonObject();
            fl.remove("service");
            fl.remove("product");
        }
        d.add("flights", flights);
        Set<String> kept = new HashSet<>();
        for (JsonElement e : flights) {
            kept.add(str(e.getAsJsonObject(), "fltno"));
        }
        for (String k : new String[]{"services", "seats"}) {
            Iterator<JsonElement> it = d.getAsJsonArray(k).iterator();
            while (it.hasNext()) {
                if (!kept.contains(str(it.next().getAsJsonObject(), "fltno"))) {
                    it.remove();
                }
            }
        }
        for (JsonObject p : list(d, "psgs")) {
            price(d, p);
        }
        JsonObject o = new JsonObject();
        o.addProperty("orderid", id);
        return o;
    }

    private Object getOrder(Req req) {
        Store.AppSession s = store.appSession(req);
        String id = arg(req, "orderid");
        if (blank(id)) {
            return missing("订单号");
        }
        JsonObject o = findOrder(id);
        if (o == null) {
            return error("订单不存在");
        }
        boolean flagY = "Y".equals(arg(req, "flag"));
        JsonObject no = denied(s, o, flagY);
        return no != null ? no : view(o, flagY);
    }

    // ---- GetImage, baggage price ----

    private Object getImage(Req req) throws Exception {
        store.appSession(req);
        String key = arg(req, "imagekey");
        if (blank(key)) {
            return missing("图片");
        }
        boolean known = false;
        for (String p : PRODUCTS) {
            for (JsonObject i : list(product(p), "items")) {
                known |= key.equals(str(i, "imagekey"));
            }
        }
        for (JsonObject g : list(seed, "services")) {
            for (JsonObject i : list(g, "detail")) {
                known |= key.equals(str(i, "imagekey"));
            }
        }
        if (!known) {
            return error("图片不存在");
        }
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(key.hashCode() & 0xffffff));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new BookingServer.Reply(200, "image/png", out.toByteArray());
    }

    /** Excess baggage at the airport: 1.5% of the route's highest full fare per kg (international: 100). */
    private Object baggagePrice(Req req) {
        store.appSession(req);
        String ori = arg(req, "ori");
        String dest = arg(req, "dest");
        if (blank(ori) || blank(dest)) {
            return missing(blank(ori) ? "出发城市" : "到达城市");
        }
        Store.Route r = route(ori, dest);
        if (r == null) {
            return error("该航线暂无航班");
        }
        int top = 0;
        for (Store.Sched s : r.flights) {
            top = Math.max(top, s.fare03);
        }
        JsonObject o = new JsonObject();
        o.addProperty("price", String.valueOf(international(r) ? 100 : Math.max(10, Math.round(top * 1.5f / 100))));
        return o;
    }

    // ---- ChangePsg ----

    private static boolean validNi(String idno) {
        if (!idno.matches("[0-9]{17}[0-9Xx]")) {
            return false;
        }
        return date(idno.substring(6, 14)) != null;
    }

    private void price(JsonObject o, JsonObject p) {
        int[] f = orderFare(o, str(p, "psgtype"));
        p.addProperty("price", f[0]);
        p.addProperty("tax", f[1]);
        p.addProperty("yq", f[2]);
        p.addProperty("cn", f[3]);
    }

    private Object changePsg(Req req) {
        Store.AppSession s = store.appSession(req);
        if (s.memberId == null) {
            return notLoggedIn();
        }
        JsonObject body = req.json();
        if (body == null) {
            return missing("乘客信息");
        }
        String id = str(body, "orderid");
        JsonObject d = draft(id);
        if (d == null) {
            return notDraft(id);
        }
        if (!str(d, "memberid").isEmpty() && !s.memberId.equals(str(d, "memberid"))) {
            return error("订单不存在");
        }
        if (list(d, "flights").isEmpty()) {
            return error("请先选择航班");
        }
        List<JsonObject> in = list(body, "psg");
        if (in.isEmpty()) {
            return error("请添加乘客信息");
        }
        if (blank(str(body, "contact1"))) {
            return missing("联系人");
        }
        if (!str(body, "contact_phone1").matches(AppApi.PHONE)
                || (!blank(str(body, "contact_phone2")) && !str(body, "contact_phone2").matches(AppApi.PHONE))) {
            return error("请输入正确的手机号!");
        }
        Set<String> ids = new HashSet<>();
        Set<String> adults = new HashSet<>();
        for (JsonObject p : in) {
            String name = str(p, "name").trim();
            String type = str(p, "psgtype");
            if (name.isEmpty()) {
                return error("乘客姓名不能为空");
            }
            if (!type.equals("ADT") && !type.equals("CHD") && !type.equals("INF")) {
                return error("乘客类型错误：" + name);
            }
            if (blank(str(p, "idtype")) || blank(str(p, "idno"))) {
                return error("请输入" + name + "的证件号码");
            }
            if ("NI".equals(str(p, "idtype")) && !validNi(str(p, "idno").trim())) {
                return error(name + "的身份证号码格式错误");
            }
            if (!ids.add(str(p, "idno").trim().toUpperCase())) {
                return error("乘客证件号码重复：" + name);
            }
            if ("ADT".equals(type)) {
                adults.add(name);
                adults.add(str(p, "idno").trim());
            }
        }
        if (adults.isEmpty()) {
            return error("儿童和婴儿须由成人陪同");
        }
        for (JsonObject p : in) {
            if ("INF".equals(str(p, "psgtype")) && !adults.contains(str(p, "parent").trim())) {
                return error("请为婴儿" + str(p, "name") + "选择同行成人");
            }
        }
        Set<String> fltnos = new HashSet<>();
        for (JsonObject fl : list(d, "flights")) {
            fltnos.add(str(fl, "fltno"));
        }
        JsonArray services = new JsonArray();
        JsonArray psgs = new JsonArray();
        int n = 0;
        for (JsonObject p : in) {
            n++;
            JsonObject q = new JsonObject();
            String psgid = id + "P" + n;
            String name = str(p, "name").trim();
            q.addProperty("psgid", psgid);
            q.addProperty("name", name);
            for (String k : new String[]{"psgtype", "idtype", "lastname", "firstname", "sex", "birthday", "mobilephone", "email",
                    "pie", "issuecountry", "nationlity", "bank", "bankno", "bankp", "ffpno"}) {
                q.addProperty(k, str(p, k));
            }
            q.addProperty("idno", str(p, "idno").trim());
            q.addProperty("enddate", str(p, "pie"));
            if ("INF".equals(str(p, "psgtype"))) {
                q.addProperty("partner", str(p, "parent").trim());
            }
            q.addProperty("ticketno", "");
            q.addProperty("restatus", "N");
            q.addProperty("payid", "");
            q.addProperty("fee", "0");
            q.addProperty("farecomment", str(list(d, "flights").get(0), "farecomment"));
            q.addProperty("sercicetype", str(list(d, "flights").get(0), "sercicetype"));
            price(d, q);
            psgs.add(q);
            for (JsonObject sv : list(p, "service")) {
                JsonObject detail = serviceDetail(str(sv, "code"));
                String fltno = str(sv, "flightno");
                if (detail == null || !fltnos.contains(fltno)) {
                    return error("服务不存在：" + str(sv, "code"));
                }
                services.add(serviceRecord(q, fltno, detail, Math.max(1, num(sv, "value"))));
            }
        }
        d.add("psgs", psgs);
        d.add("services", services);
        d.add("seats", new JsonArray());
        d.addProperty("memberid", s.memberId);
        d.addProperty("contact1", str(body, "contact1"));
        d.addProperty("contact_phone1", str(body, "contact_phone1"));
        d.addProperty("contact2", str(body, "contact2"));
        d.addProperty("contact_phone2", str(body, "contact_phone2"));
        JsonObject o = new JsonObject();
        o.addProperty("orderid", id);
        return o;
    }

    private JsonObject serviceRecord(JsonObject psg, String fltno, JsonObject detail, int amount) {
        JsonObject r = new JsonObject();
        r.addProperty("psgid", str(psg, "psgid"));
        r.addProperty("psgname", str(psg, "name"));
        r.addProperty("fltno", fltno);
        r.addProperty("code", str(detail, "code"));
        r.addProperty("name", str(detail, "name"));
        r.addProperty("desc", str(detail, "desc"));
        r.addProperty("type", str(detail, "type"));
        r.addProperty("typename", str(detail, "type"));
        r.addProperty("amount", amount);
        r.addProperty("price", num(detail, "price"));
        r.addProperty("saleprice", num(detail, "price"));
        r.addProperty("fee", "0");
        r.addProperty("payid", "");
        r.addProperty("paystatus", "N");
        r.addProperty("policyno", "");
        return r;
    }

    private static int serviceTotal(JsonObject r) {
        return num(r, "price") * Math.max(1, num(r, "amount"));
    }

    // ---- GetSeats, ChangeSeat ----

    /** Seat number to price ("0.00" free) of the flight's cabin, without the rows that have no seats. */
    private Map<String, String> cabin(JsonObject map) {
        Map<String, String> seats = new LinkedHashMap<>();
        int last = Integer.parseInt(str(map, "mxy").split("X")[1]);
        Set<String> none = new HashSet<>();
        for (JsonElement e : map.getAsJsonArray("none")) {
            none.add(e.getAsString());
        }
        JsonObject prices = map.getAsJsonObject("prices");
        for (int row = num(map, "sty"); row <= last; row++) {
            if (none.contains(String.valueOf(row))) {
                continue;
            }
            for (char c : str(map, "seqy").toCharArray()) {
                seats.put(row + "" + c, prices.has(String.valueOf(row)) ? prices.get(String.valueOf(row)).getAsString() : "0.00");
            }
        }
        return seats;
    }

    private JsonObject seatMap(Store.FlightDay f) {
        JsonObject maps = seed.getAsJsonObject("seatMaps");
        return maps.has(f.sched.aircraft) ? maps.getAsJsonObject(f.sched.aircraft) : null;
    }

    private Object getSeats(Req req) {
        store.appSession(req);
        String fltno = arg(req, "flightno");
        LocalDate d = date(arg(req, "flightdate"));
        if (blank(fltno) || blank(arg(req, "flightdate"))) {
            return missing(blank(fltno) ? "航班号" : "航班日期");
        }
        Store.FlightDay f = d == null ? null : store.flight(fltno, d);
        if (f == null) {
            return error("航班不存在");
        }
        JsonObject map = seatMap(f);
        if (map == null) {
            return error("该航班暂不支持选座");
        }
        Map<String, String> taken = departed(f) ? null : self.takenSeats(f.sched.fltno, f.date, null);
        JsonArray stq = new JsonArray();
        JsonArray stqs = new JsonArray();
        for (Map.Entry<String, String> e : cabin(map).entrySet()) {
            JsonObject seat = new JsonObject();
            seat.addProperty("sn", e.getKey());
            if (taken == null || taken.containsKey(e.getKey())) {
                seat.addProperty("sex", taken == null ? "M" : taken.get(e.getKey()));
                stqs.add(seat);
            } else {
                seat.addProperty("p", e.getValue());
                stq.add(seat);
            }
        }
        JsonArray stqnull = new JsonArray();
        for (JsonElement row : map.getAsJsonArray("none")) {
            for (char c : str(map, "seqy").toCharArray()) {
                JsonObject seat = new JsonObject();
                seat.addProperty("sn", row.getAsString() + c);
                stqnull.add(seat);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("mxy", str(map, "mxy"));
        o.addProperty("sty", num(map, "sty"));
        o.addProperty("seqy", str(map, "seqy"));
        o.add("stq", stq);
        o.add("stqs", stqs);
        o.add("stqnull", stqnull);
        return o;
    }

    private Object changeSeat(Req req) {
        store.appSession(req);
        JsonObject body = req.json();
        String id = body == null ? null : str(body, "orderid");
        JsonObject d = draft(id);
        if (d == null) {
            return notDraft(id);
        }
        List<JsonObject> wanted = list(body, "seat");
        if (wanted.isEmpty()) {
            return missing("座位");
        }
        JsonArray chosen = new JsonArray();
        Set<String> inRequest = new HashSet<>();
        for (JsonObject w : wanted) {
            JsonObject fl = null;
            int segment = 0;
            for (JsonObject x : list(d, "flights")) {
                segment++;
                if (str(x, "fltno").equals(str(w, "fltno"))) {
                    fl = x;
                    break;
                }
            }
            JsonObject psg = null;
            for (JsonObject p : list(d, "psgs")) {
                if (str(p, "name").equals(str(w, "psgname"))) {
                    psg = p;
                }
            }
            if (fl == null || psg == null) {
                return error(fl == null ? "航班不存在" : "乘客不存在：" + str(w, "psgname"));
            }
            if ("INF".equals(str(psg, "psgtype"))) {
                return error("婴儿不单独占座");
            }
            Store.FlightDay f = flightDay(fl);
            JsonObject map = seatMap(f);
            Map<String, String> cabin = map == null ? new LinkedHashMap<>() : cabin(map);
            String sn = str(w, "seatno").toUpperCase();
            if (!cabin.containsKey(sn)) {
                return error("座位号错误：" + sn);
            }
            if (self.takenSeats(f.sched.fltno, f.date, id).containsKey(sn) || !inRequest.add(str(fl, "fltno") + sn)) {
                return error("座位" + sn + "已被占用，请重新选择");
            }
            JsonObject seat = new JsonObject();
            seat.addProperty("psgid", str(psg, "psgid"));
            seat.addProperty("psgname", str(psg, "name"));
            seat.addProperty("fltno", str(fl, "fltno"));
            seat.addProperty("fltdate", str(fl, "fltdate"));
            seat.addProperty("seatno", sn);
            seat.addProperty("segment", String.valueOf(segment));
            seat.addProperty("price", (int) Double.parseDouble(cabin.get(sn)));
            seat.addProperty("fee", "0");
            seat.addProperty("payid", "");
            seat.addProperty("paystatus", "N");
            chosen.add(seat);
        }
        JsonArray seats = new JsonArray();
        for (JsonObject old : list(d, "seats")) {
            boolean replaced = false;
            for (JsonElement c : chosen) {
                replaced |= str(c.getAsJsonObject(), "psgid").equals(str(old, "psgid")) && str(c.getAsJsonObject(), "fltno").equals(str(old, "fltno"));
            }
            if (!replaced) {
                seats.add(old);
            }
        }
        seats.addAll(chosen);
        d.add("seats", seats);
        JsonObject o = new JsonObject();
        o.addProperty("orderid", id);
        return o;
    }

    // ---- the rule pages of the booking screens (ui/Rules, the transport rules of MoreActivity) ----

    private static final Map<String, String[]> RULES = new LinkedHashMap<>();

    static {
        RULES.put("lvkexuzhi_inner", new String[]{"旅客须知", "请携带有效身份证件于航班起飞前90分钟到达机场办理乘机手续，起飞前45分钟停止办理。"});
        RULES.put("yunshu_inner", new String[]{"旅客、行李运输总条件", "客票自旅行开始之日起一年内运输有效；随身携带物品体积不超过20*30*40厘米，重量不超过7公斤。"});
        RULES.put("lvkexuzhi_in", new String[]{"旅客须知(国际)", "请携带有效护照及签证于航班起飞前3小时到达机场，起飞前60分钟停止办理乘机手续。"});
        RULES.put("yunshu_in", new String[]{"旅客、行李运输总条件(国际)", "国际航班免费托运行李额度以客票所列为准，超出部分按目的地标准收取逾重行李费。"});
    }

    private Object rulesPage(Req req) {
        String[] page = RULES.get(req.name());
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page[0] + "</title></head><body><h1>"
                + page[0] + "</h1><p>" + page[1] + "</p></body></html>";
        return new BookingServer.Reply(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- CommitOrder, GetPayAliApp, GetPayGw, SyncPay ----

    private static JsonObject payAnswer(JsonObject o, JsonObject pay) {
        JsonObject a = new JsonObject();
        a.addProperty("oid", str(o, "orderid"));
        a.addProperty("p", str(pay, "price"));
        a.addProperty("paytid", str(pay, "seqno"));
        return a;
    }

    private Object commitOrder(Req req) {
        Store.AppSession s = store.appSession(req);
        String id = arg(req, "orderid");
        JsonObject d = draft(id);
        if (d == null) {
            JsonObject o = findOrder(id);
            if (o == null) {
                return blank(id) ? missing("订单号") : error("订单不存在");
            }
            JsonObject no = denied(s, o, false);
            if (no != null) {
                return no;
            }
            expire(o);
            JsonObject pay = openPay(o);
            return pay == null || "A".equals(str(o, "status")) ? error("订单没有待支付的款项") : payAnswer(o, pay);
        }
        if (s.memberId == null) {
            return notLoggedIn();
        }
        if (list(d, "flights").isEmpty()) {
            return error("请先选择航班");
        }
        if (list(d, "psgs").isEmpty()) {
            return error("请添加乘客信息");
        }
        if (!s.memberId.equals(str(d, "memberid"))) {
            return error("订单不存在");
        }
        for (JsonObject fl : list(d, "flights")) {
            Store.FlightDay f = flightDay(fl);
            if (f == null || departed(f)) {
                return error("航班已起飞，请重新查询");
            }
        }
        int sum = 0;
        for (JsonObject p : list(d, "psgs")) {
            price(d, p);
            sum += total(p);
        }
        for (JsonObject r : list(d, "services")) {
            sum += serviceTotal(r);
        }
        for (JsonObject r : list(d, "seats")) {
            sum += num(r, "price");
        }
        JsonObject pay = newPay(d, "TKT", sum);
        for (String k : new String[]{"psgs", "services", "seats"}) {
            for (JsonObject r : list(d, k)) {
                r.addProperty("payid", str(pay, "seqno"));
            }
        }
        d.addProperty("status", "1");
        d.addProperty("date_created", LocalDate.now().format(Store.YMD));
        d.remove("search");
        drafts.remove(id);
        store.orders.put(id, d);
        return payAnswer(d, pay);
    }

    private Object getPayAliApp(Req req) {
        store.appSession(req);
        String id = arg(req, "orderid");
        JsonObject o = findOrder(id);
        if (o == null || drafts.containsKey(id)) {
            return blank(id) ? missing("订单号") : error("订单不存在");
        }
        expire(o);
        JsonObject pay = blank(arg(req, "payid")) ? openPay(o) : findPay(o, arg(req, "payid"));
        if ("A".equals(str(o, "status")) || pay == null || !"N".equals(str(pay, "paystatus")) || secondsLeft(pay) == 0) {
            return error("订单没有待支付的款项");
        }
        JsonObject biz = new JsonObject();
        biz.addProperty("out_trade_no", str(pay, "seqno"));
        biz.addProperty("total_amount", str(pay, "price") + ".00");
        biz.addProperty("subject", "机票订单" + str(o, "orderid"));
        biz.addProperty("timeout_express", (secondsLeft(pay) / 60) + "m");
        JsonObject a = new JsonObject();
        // A real Alipay app-pay order string also carries version, sign_type and sign, and the
        // Alipay SDK rejects an unsigned one; this stub returns only these unsigned fields with a
        // fixed app_id.
        a.addProperty("body", "app_id=stub&method=alipay.trade.app.pay&charset=utf-8&timestamp="
                + now().replace(' ', '+') + "&biz_content=" + biz);
        return a;
    }

    private Object getPayGw(Req req) {
        store.appSession(req);
        JsonObject o = new JsonObject();
        o.add("gw", seed.getAsJsonArray("gateways").deepCopy());
        return o;
    }

    private Object syncPay(Req req) {
        Store.AppSession s = store.appSession(req);
        String id = arg(req, "orderid");
        JsonObject o = blank(id) ? null : store.orders.get(id);
        if (o == null) {
            return blank(id) ? missing("订单号") : error("订单不存在");
        }
        expire(o);
        JsonObject pay = findPay(o, arg(req, "payid"));
        if (pay == null) {
            return error("支付记录不存在");
        }
        if (!"N".equals(str(pay, "paystatus"))) {
            return error("该笔款项已支付");
        }
        if ("A".equals(str(o, "status")) || secondsLeft(pay) == 0) {
            return error("支付已超时，订单已失效");
        }
        boolean gateway = false;
        for (JsonObject g : list(seed, "gateways")) {
            gateway |= num(g, "gatewaytype") == 4 && str(g, "gatewayno").equals(arg(req, "paygw"));
        }
        if (!gateway) {
            return error("请选择支付银行");
        }
        String info = arg(req, "cardinfo");
        String[] c = info == null ? new String[0] : info.split("\\|", -1);
        if (c.length != 8) {
            return missing("银行卡信息");
        }
        if (!c[0].matches("[0-9]{13,19}")) {
            return error("银行卡号错误");
        }
        if (blank(c[1])) {
            return missing("证件号码");
        }
        int month = c[2].matches("[0-9]{4}") ? Integer.parseInt(c[2].substring(2)) : 0;
        if (month < 1 || month > 12
                || !LocalDate.of(2000 + Integer.parseInt(c[2].substring(0, 2)), month, 1).plusMonths(1).isAfter(LocalDate.now())) {
            return error("信用卡有效期错误");
        }
        if (!c[3].matches(AppApi.PHONE)) {
            return error("手机号码格式错误");
        }
        if (blank(c[6])) {
            return missing("持卡人姓名");
        }
        if (!c[7].matches("[0-9]{3}")) {
            return error("CVV码错误");
        }
        pay.addProperty("paystatus", "Y");
        pay.addProperty("paiddate", now());
        pay.addProperty("paygw", arg(req, "paygw"));
        pay.addProperty("cardno", "****" + c[0].substring(c[0].length() - 4));
        pay.addProperty("payer", s.memberId == null ? "" : s.memberId);
        settle(o, pay);
        JsonObject a = new JsonObject();
        a.addProperty("orderid", id);
        a.addProperty("payid", str(pay, "seqno"));
        return a;
    }

    // ---- GetOrderList, GetOrderStatus, DeleteOrder, ClearInvalidService ----

    private Object getOrderList(Req req) {
        Store.AppSession s = store.appSession(req);
        if (s.memberId == null) {
            return notLoggedIn();
        }
        String[] dates = {arg(req, "startdate"), arg(req, "enddate"), arg(req, "fltstartdate"), arg(req, "fltenddate")};
        LocalDate[] d = new LocalDate[4];
        for (int i = 0; i < 4; i++) {
            d[i] = blank(dates[i]) ? null : date(dates[i]);
            if (!blank(dates[i]) && d[i] == null) {
                return error("日期格式错误");
            }
        }
        String ori = arg(req, "ori");
        String dest = arg(req, "dest");
        String status = arg(req, "status");
        JsonArray orders = new JsonArray();
        List<JsonObject> mine = store.ordersOf(s.memberId);
        for (int i = mine.size() - 1; i >= 0; i--) {
            JsonObject o = mine.get(i);
            if (list(o, "flights").isEmpty()) {
                continue;
            }
            expire(o);
            LocalDate created = date(str(o, "date_created"));
            LocalDate travel = date(str(list(o, "flights").get(0), "fltdate"));
            if ((created != null && d[0] != null && created.isBefore(d[0])) || (created != null && d[1] != null && created.isAfter(d[1]))
                    || (travel != null && d[2] != null && travel.isBefore(d[2])) || (travel != null && d[3] != null && travel.isAfter(d[3]))
                    || (!blank(ori) && !store.cityMatches(str(o, "ori"), ori))
                    || (!blank(dest) && !store.cityMatches(str(o, "dest"), dest))
                    || (!blank(status) && !status.equals(str(o, "status")))) {
                continue;
            }
            orders.add(listItem(o, null));
        }
        JsonObject a = new JsonObject();
        a.add("orders", orders);
        return a;
    }

    /** The committed order named by the parameter that the session may act on, or an error JsonObject. */
    private Object owned(Req req, String key, boolean flagY) {
        Object o = ownedId(req, arg(req, key), flagY);
        if (!((JsonObject) o).has("errorcode")) {
            expire((JsonObject) o);
        }
        return o;
    }

    /** As owned (the order id given, e.g. from a JSON body), without expiring an unpaid order. */
    private Object ownedId(Req req, String id, boolean flagY) {
        Store.AppSession s = store.appSession(req);
        if (blank(id)) {
            return missing("订单号");
        }
        JsonObject o = store.orders.get(id);
        if (o == null) {
            return error("订单不存在");
        }
        JsonObject no = denied(s, o, flagY);
        return no != null ? no : o;
    }

    private boolean renameAllowed(JsonObject o) {
        for (JsonObject fl : list(o, "flights")) {
            JsonObject p = product(str(fl, "productcode"));
            if (p == null || !p.get("rename").getAsBoolean()) {
                return false;
            }
        }
        return true;
    }

    /** Whether the after-sale action (BUY, CHG, CHN, REPAY) may be done on the order now. */
    private String cando(JsonObject o, String service) {
        String st = str(o, "status");
        boolean live = ("2".equals(st) || "3".equals(st)) && !allDeparted(o);
        switch (service) {
            case "BUY":
                return live ? "Y" : "N";
            case "CHG":
                return live && "3".equals(st) && !unpaid(o) ? "Y" : "N";
            case "CHN":
                return live && "3".equals(st) && !unpaid(o) && !anyDeparted(o) && renameAllowed(o) ? "Y" : "N";
            case "REPAY":
                return live ? "Y" : "N";
            default:
                return null;
        }
    }

    private Object getOrderStatus(Req req) {
        Object o = owned(req, "orderid", false);
        if (!(o instanceof JsonObject) || ((JsonObject) o).has("errorcode")) {
            return o;
        }
        String service = arg(req, "service");
        if (blank(service)) {
            return missing("业务类型");
        }
        String can = cando((JsonObject) o, service);
        if (can == null) {
            return error("不支持的业务类型");
        }
        JsonObject a = new JsonObject();
        a.addProperty("orderid", str((JsonObject) o, "orderid"));
        a.addProperty("cando", can);
        return a;
    }

    private Object deleteOrder(Req req) {
        Object r = owned(req, "orderid", false);
        if (((JsonObject) r).has("errorcode")) {
            return r;
        }
        JsonObject o = (JsonObject) r;
        String st = str(o, "status");
        if (!"1".equals(st) && !"A".equals(st)) {
            return error("已支付的订单不能删除");
        }
        store.orders.remove(str(o, "orderid"));
        JsonObject a = new JsonObject();
        a.addProperty("orderid", str(o, "orderid"));
        return a;
    }

    /** Drops unpaid add-on payments with their services and seats; without flag=Y also cancels an unpaid order. */
    private Object clearInvalidService(Req req) {
        boolean flagY = "Y".equals(arg(req, "flag"));
        Object r = owned(req, "orderid", flagY);
        if (((JsonObject) r).has("errorcode")) {
            return r;
        }
        JsonObject o = (JsonObject) r;
        JsonObject main = mainPay(o);
        Set<String> dropped = new HashSet<>();
        Iterator<JsonElement> it = o.getAsJsonArray("pays").iterator();
        while (it.hasNext()) {
            JsonObject p = it.next().getAsJsonObject();
            if (p != main && "N".equals(str(p, "paystatus"))) {
                dropped.add(str(p, "seqno"));
                it.remove();
            }
        }
        for (String k : new String[]{"services", "seats"}) {
            Iterator<JsonElement> i = o.getAsJsonArray(k).iterator();
            while (i.hasNext()) {
                String payid = str(i.next().getAsJsonObject(), "payid");
                if (payid.isEmpty() || dropped.contains(payid)) {
                    i.remove();
                }
            }
        }
        if (!flagY && "1".equals(str(o, "status"))) {
            o.addProperty("status", "A");
        }
        JsonObject a = new JsonObject();
        a.addProperty("orderid", str(o, "orderid"));
        return a;
    }

    // ---- OrderSplitApp ----

    private Object orderSplit(Req req) {
        boolean flagY = "Y".equals(arg(req, "flag"));
        Object r = owned(req, "oid", flagY);
        if (((JsonObject) r).has("errorcode")) {
            return r;
        }
        JsonObject o = (JsonObject) r;
        String opid = arg(req, "opid");
        if (blank(opid)) {
            return error("请选择乘机人");
        }
        String st = str(o, "status");
        if (!"2".equals(st) && !"3".equals(st)) {
            return error("当前订单状态不能拆分");
        }
        Set<String> chosen = new HashSet<>();
        for (String p : opid.split(",")) {
            if (!p.trim().isEmpty()) {
                chosen.add(p.trim());
            }
        }
        List<JsonObject> psgs = list(o, "psgs");
        Set<String> known = new HashSet<>();
        for (JsonObject p : psgs) {
            known.add(str(p, "psgid"));
        }
        if (!known.containsAll(chosen)) {
            return error("乘客不存在");
        }
        for (JsonObject p : psgs) {
            for (JsonObject adult : psgs) {
                if ("INF".equals(str(p, "psgtype")) && chosen.contains(str(adult, "psgid")) && str(adult, "name").equals(str(p, "partner"))) {
                    chosen.add(str(p, "psgid"));
                }
            }
        }
        if (chosen.size() >= psgs.size()) {
            return error("请选择部分乘客拆分订单");
        }
        String noid = store.newOrderId();
        JsonObject n = o.deepCopy();
        n.addProperty("orderid", noid);
        n.addProperty("parent", str(o, "orderid"));
        n.add("pays", new JsonArray());
        JsonObject main = mainPay(o);
        String mainId = str(main, "seqno");
        int moved = 0;
        for (String k : new String[]{"psgs", "services", "seats"}) {
            JsonArray keep = new JsonArray();
            JsonArray go = new JsonArray();
            for (JsonObject x : list(o, k)) {
                boolean mine = chosen.contains(str(x, "psgid"));
                (mine ? go : keep).add(x);
                if (mine && mainId.equals(str(x, "payid"))) {
                    moved += "psgs".equals(k) ? total(x) : "services".equals(k) ? serviceTotal(x) : num(x, "price");
                }
            }
            o.add(k, keep);
            n.add(k, go);
        }
        JsonObject pay = newPay(n, "TKT", moved);
        pay.addProperty("paystatus", str(main, "paystatus"));
        pay.addProperty("deadline", str(main, "deadline"));
        main.addProperty("price", Math.max(0, num(main, "price") - moved));
        for (String k : new String[]{"psgs", "services", "seats"}) {
            for (JsonObject x : list(n, k)) {
                if (mainId.equals(str(x, "payid"))) {
                    x.addProperty("payid", str(pay, "seqno"));
                }
            }
        }
        JsonObject split = new JsonObject();
        split.addProperty("noid", noid);
        split.addProperty("psgids", String.join(",", chosen));
        split.addProperty("date", now());
        records(o, "splits").add(split);
        store.orders.put(noid, n);
        Store.AppSession s = store.appSession(req);
        if (verified(s).contains(str(o, "orderid"))) {
            verified(s).add(noid);
        }
        JsonObject a = new JsonObject();
        a.addProperty("noid", noid);
        a.addProperty("oid", str(o, "orderid"));
        return a;
    }

    // ---- CancelQuery, CancelCommit ----

    private boolean refundable(JsonObject o) {
        String st = str(o, "status");
        return ("2".equals(st) || "3".equals(st)) && !allDeparted(o);
    }

    /** The refund quote: ticketfee, taxfee, servicefee, seatfee, fee (strings), plus each passenger's fee. */
    private JsonObject quote(JsonObject o, boolean voluntary, Map<String, Integer> perPsg) {
        int ticketFee = 0;
        int taxFee = 0;
        int serviceFee = 0;
        int seatFee = 0;
        int lateRise = seed.get("lateRise").getAsInt();
        int cut = seed.get("changeCutHours").getAsInt();
        for (JsonObject p : list(o, "psgs")) {
            int fee = 0;
            for (JsonObject fl : list(o, "flights")) {
                Store.FlightDay f = flightDay(fl);
                if (f == null) {
                    continue;
                }
                int[] fare = fareOf(f, str(fl, "productcode"), str(p, "psgtype"));
                if (departed(f)) {
                    fee += fare[0];
                    taxFee += fare[1] + fare[2] + fare[3];
                } else if (voluntary) {
                    JsonObject prod = product(str(fl, "productcode"));
                    int rate = (prod == null ? 100 : prod.get("refund").getAsInt())
                            + (Duration.between(LocalDateTime.now(), store.departure(f)).toHours() < cut ? lateRise : 0);
                    fee += Math.min(fare[0], round10(fare[0] * rate / 100));
                }
            }
            ticketFee += fee;
            perPsg.put(str(p, "psgid"), fee);
        }
        for (JsonObject r : list(o, "services")) {
            if (voluntary && "Y".equals(str(r, "paystatus")) && "INS".equals(str(r, "type"))) {
                serviceFee += serviceTotal(r);
            }
        }
        for (JsonObject r : list(o, "seats")) {
            if (voluntary && "Y".equals(str(r, "paystatus"))) {
                seatFee += num(r, "price");
            }
        }
        JsonObject q = new JsonObject();
        q.addProperty("ticketfee", String.valueOf(ticketFee));
        q.addProperty("taxfee", String.valueOf(taxFee));
        q.addProperty("servicefee", String.valueOf(serviceFee));
        q.addProperty("seatfee", String.valueOf(seatFee));
        q.addProperty("fee", String.valueOf(ticketFee + taxFee + serviceFee + seatFee));
        return q;
    }

    private Object cancelQuery(Req req) {
        Object r = owned(req, "orderid", false);
        if (((JsonObject) r).has("errorcode")) {
            return r;
        }
        JsonObject o = (JsonObject) r;
        if (!refundable(o)) {
            return error("当前订单不能退票");
        }
        Map<String, Integer> fees = new LinkedHashMap<>();
        JsonObject q = quote(o, !"1".equals(arg(req, "reftype")), fees);
        JsonObject v = view(o, false);
        for (JsonElement e : v.getAsJsonArray("psgs")) {
            JsonObject p = e.getAsJsonObject();
            p.addProperty("fee", String.valueOf(fees.get(str(p, "psgid"))));
        }
        JsonArray cancel = new JsonArray();
        cancel.add(q);
        v.add("cancel", cancel);
        return v;
    }

    private Object cancelCommit(Req req) {
        Object r = owned(req, "orderid", false);
        if (((JsonObject) r).has("errorcode")) {
            return r;
        }
        JsonObject o = (JsonObject) r;
        String reftype = arg(req, "reftype");
        if (!"0".equals(reftype) && !"1".equals(reftype)) {
            return error("退票类型错误");
        }
        if ("1".equals(reftype) && blank(arg(req, "reson"))) {
            return missing("非自愿退票详细说明");
        }
        if (blank(arg(req, "person"))) {
            return missing("联系人");
        }
        if (blank(arg(req, "phone"))) {
            return missing("联系电话");
        }
        if (!arg(req, "phone").matches("[0-9-]{7,20}")) {
            return error("联系电话格式错误");
        }
        if (!refundable(o)) {
            return error("当前订单不能退票");
        }
        Map<String, Integer> fees = new LinkedHashMap<>();
        JsonObject q = quote(o, "0".equals(reftype), fees);
        int paid = 0;
        JsonObject main = mainPay(o);
        Iterator<JsonElement> it = o.getAsJsonArray("pays").iterator();
        while (it.hasNext()) {
            JsonObject p = it.next().getAsJsonObject();
            if (!"Y".equals(str(p, "paystatus"))) {
                if (p != main) {
                    it.remove();
                }
            } else if (!"CHG".equals(str(p, "type")) && !"CHN".equals(str(p, "type"))) {
                paid += num(p, "price");
                p.addProperty("restatus", "Y");
            }
        }
        int fee = Integer.parseInt(str(q, "fee"));
        for (JsonObject p : list(o, "psgs")) {
            p.addProperty("restatus", "Y");
            p.addProperty("fee", String.valueOf(fees.get(str(p, "psgid"))));
        }
        o.addProperty("status", "0".equals(reftype) ? "6" : "7");
        JsonObject rec = q.deepCopy();
        rec.addProperty("reftype", reftype);
        rec.addProperty("reson", arg(req, "reson") == null ? "" : arg(req, "reson"));
        rec.addProperty("resontype", arg(req, "resontype") == null ? "" : arg(req, "resontype"));
        rec.addProperty("person", arg(req, "person"));
        rec.addProperty("phone", arg(req, "phone"));
        rec.addProperty("paid", paid);
        rec.addProperty("amount", Math.max(0, paid - fee));
        rec.addProperty("date", now());
        records(o, "refunds").add(rec);
        JsonObject a = new JsonObject();
        a.addProperty("orderid", str(o, "orderid"));
        a.addProperty("amount", Math.max(0, paid - fee));
        a.addProperty("fee", fee);
        return a;
    }

    // ---- QueryChgFlight, ChangeFlightDate ----

    /** The order's flight with this number and date, or null. */
    private JsonObject orderFlightOf(JsonObject o, String fltno, String fltdate) {
        LocalDate d = date(fltdate);
        for (JsonObject fl : list(o, "flights")) {
            if (str(fl, "fltno").equalsIgnoreCase(fltno) && d != null && d.equals(date(str(fl, "fltdate")))) {
                return fl;
            }
        }
        return null;
    }

    /** Checks common to both change servlets; answers the old order flight or an error JsonObject. */
    private JsonObject changeCheck(Req req, JsonObject o, boolean flagY) {
        if (blank(arg(req, "oldflightno")) || blank(arg(req, "oldflightdate"))) {
            return missing("原航班");
        }
        if (blank(arg(req, "newflightdate"))) {
            return missing("改期日期");
        }
        JsonObject old = orderFlightOf(o, arg(req, "oldflightno"), arg(req, "oldflightdate"));
        if (old == null) {
            return error("原航班不存在");
        }
        if (!"3".equals(str(o, "status")) || unpaid(o)) {
            return error("当前订单不能改期");
        }
        Store.FlightDay f = flightDay(old);
        if (flagY && !irregular(f)) {
            return error("原航班非不正常航班，请办理自愿变更");
        }
        if (!flagY && departed(f)) {
            return error("航班已起飞，不能改期");
        }
        LocalDate nd = date(arg(req, "newflightdate"));
        if (nd == null) {
            return error("日期格式错误");
        }
        if (nd.isBefore(LocalDate.now())) {
            return error("改期日期不能早于今天");
        }
        List<JsonObject> flights = list(o, "flights");
        int idx = flights.indexOf(old);
        if ((idx == 0 && flights.size() > 1 && nd.isAfter(date(str(flights.get(1), "fltdate"))))
                || (idx == 1 && nd.isBefore(date(str(flights.get(0), "fltdate"))))) {
            return error("改期日期与其他航段冲突");
        }
        return old;
    }

    private Object queryChgFlight(Req req) {
        boolean flagY = "Y".equals(arg(req, "flag"));
        Object r = owned(req, "orderid", flagY);
        if (((JsonObject) r).has("errorcode")) {
            return r;
        }
        JsonObject o = (JsonObject) r;
        JsonObject old = changeCheck(req, o, flagY);
        if (old.has("errorcode")) {
            return old;
        }
        Store.FlightDay f = flightDay(old);
        LocalDate nd = date(arg(req, "newflightdate"));
        JsonArray flights = new JsonArray();
        for (Store.FlightDay c : bookable(f.route, nd)) {
            if (!(c.sched == f.sched && c.date.equals(f.date)) && store.fare(c, str(old, "productcode")) > 0) {
                flights.add(changeCandidate(c, str(old, "productcode")));
            }
        }
        JsonObject a = new JsonObject();
        a.addProperty("orderid", str(o, "orderid"));
        a.add("flights", flights);
        return a;
    }

    private Object changeFlightDate(Req req) {
        boolean flagY = "Y".equals(arg(req, "flag"));
        Object r = owned(req, "orderid", flagY);
        if (((JsonObject) r).has("errorcode")) {
            return r;
        }
        JsonObject o = (JsonObject) r;
        JsonObject old = changeCheck(req, o, flagY);
        if (old.has("errorcode")) {
            return old;
        }
        if (blank(arg(req, "newflightno"))) {
            return missing("新航班");
        }
        Store.FlightDay f = flightDay(old);
        Store.FlightDay nf = store.flight(arg(req, "newflightno"), date(arg(req, "newflightdate")));
        String code = str(old, "productcode");
        if (nf == null || nf.route != f.route) {
            return error("新航班不存在");
        }
        if (nf.sched == f.sched && nf.date.equals(f.date)) {
            return error("新航班与原航班相同");
        }
        if (departed(nf) || store.fare(nf, code) <= 0) {
            return error(departed(nf) ? "新航班已起飞" : "新航班该舱位已售完");
        }
        JsonObject prod = product(code);
        int lateRise = seed.get("lateRise").getAsInt();
        int cut = seed.get("changeCutHours").getAsInt();
        int rate = prod.get("change").getAsInt() + (Duration.between(LocalDateTime.now(), store.departure(f)).toHours() < cut ? lateRise : 0);
        int sum = 0;
        for (JsonObject p : list(o, "psgs")) {
            if ("Y".equals(str(p, "restatus"))) {
                continue;
            }
            int[] was = fareOf(f, code, str(p, "psgtype"));
            int[] now = fareOf(nf, code, str(p, "psgtype"));
            boolean free = flagY;
            for (JsonObject sv : list(o, "services")) {
                if (!free && "CHG".equals(str(sv, "type")) && "Y".equals(str(sv, "paystatus")) && !"Y".equals(str(sv, "used"))
                        && str(sv, "psgid").equals(str(p, "psgid")) && str(sv, "fltno").equals(str(old, "fltno"))) {
                    sv.addProperty("used", "Y");
                    free = true;
                }
            }
            int fee = free ? 0 : round10(was[0] * rate / 100);
            int diff = flagY ? 0 : Math.max(0, now[0] - was[0]);
            sum += fee + diff;
            p.addProperty("price", num(p, "price") + diff);
        }
        String oldNo = str(old, "fltno");
        String oldDate = str(old, "fltdate");
        JsonObject nj = orderFlight(nf, code);
        nj.remove("service");
        nj.remove("product");
        for (Map.Entry<String, JsonElement> e : nj.entrySet()) {
            old.add(e.getKey(), e.getValue());
        }
        Iterator<JsonElement> it = o.getAsJsonArray("seats").iterator();
        while (it.hasNext()) {
            JsonObject s = it.next().getAsJsonObject();
            if (str(s, "fltno").equals(oldNo) && str(s, "fltdate").equals(oldDate)) {
                it.remove();
            }
        }
        for (JsonObject sv : list(o, "services")) {
            if (str(sv, "fltno").equals(oldNo)) {
                sv.addProperty("fltno", nf.sched.fltno);
            }
        }
        JsonObject pay = sum > 0 ? newPay(o, "CHG", sum) : null;
        JsonObject rec = new JsonObject();
        rec.addProperty("oldflightno", oldNo);
        rec.addProperty("oldflightdate", oldDate);
        rec.addProperty("newflightno", nf.sched.fltno);
        rec.addProperty("newflightdate", nf.date.format(Store.YMD));
        rec.addProperty("irregular", flagY ? "Y" : "N");
        rec.addProperty("price", sum);
        rec.addProperty("payid", pay == null ? "" : str(pay, "seqno"));
        rec.addProperty("date", now());
        records(o, "changes").add(rec);
        JsonObject a = new JsonObject();
        a.addProperty("orderid", str(o, "orderid"));
        a.addProperty("price", sum);
        a.addProperty("payid", pay == null ? "" : str(pay, "seqno"));
        return a;
    }

    // ---- QueryServices, BuyServices, CommitBuyServices, ChangePsgName ----

    private Object queryServices(Req req) {
        Object r = owned(req, "orderid", false);
        if (((JsonObject) r).has("errorcode")) {
            return r;
        }
        JsonObject o = (JsonObject) r;
        JsonObject v = view(o, false);
        int perFlight = "Y".equals(cando(o, "CHN")) ? seed.get("renameFee").getAsInt() : 0;
        JsonObject a = new JsonObject();
        a.addProperty("orderid", str(o, "orderid"));
        a.addProperty("chnprice", perFlight * v.getAsJsonArray("flights").size());
        a.add("flights", v.getAsJsonArray("flights"));
        a.add("psgs", v.getAsJsonArray("psgs"));
        return a;
    }

    private Object buyServices(Req req) {
        JsonObject body = req.json();
        Object owned = ownedId(req, body == null ? null : str(body, "orderid"), false);
        if (((JsonObject) owned).has("errorcode")) {
            return owned;
        }
        JsonObject o = (JsonObject) owned;
        expire(o);
        if (!"Y".equals(cando(o, "BUY"))) {
            return error("当前订单状态不能购买服务");
        }
        List<JsonObject> wanted = list(body, "service");
        if (wanted.isEmpty()) {
            return error("您还没有勾选服务");
        }
        JsonArray add = new JsonArray();
        for (JsonObject w : wanted) {
            JsonObject psg = null;
            for (JsonObject p : list(o, "psgs")) {
                if (str(p, "psgid").equals(str(w, "psgid")) && !"Y".equals(str(p, "restatus"))) {
                    psg = p;
                }
            }
            JsonObject fl = null;
            for (JsonObject x : list(o, "flights")) {
                if (str(x, "fltno").equals(str(w, "flightno"))) {
                    fl = x;
                }
            }
            JsonObject detail = serviceDetail(str(w, "code"));
            if (psg == null || fl == null || detail == null) {
                return error(psg == null ? "乘客不存在" : fl == null ? "航班不存在" : "服务不存在：" + str(w, "code"));
            }
            if (departed(flightDay(fl))) {
                return error("航班已起飞，不能购买服务");
            }
            int amount = Math.max(1, num(w, "value"));
            if (amount > Math.max(1, num(detail, "maxamount"))) {
                return error(str(detail, "name") + "超过可购买数量");
            }
            for (JsonObject had : list(o, "services")) {
                if (str(had, "code").equals(str(detail, "code")) && str(had, "psgid").equals(str(psg, "psgid")) && str(had, "fltno").equals(str(fl, "fltno"))) {
                    return error(str(psg, "name") + "已购买" + str(detail, "name"));
                }
            }
            add.add(serviceRecord(psg, str(fl, "fltno"), detail, amount));
        }
        o.getAsJsonArray("services").addAll(add);
        JsonObject a = new JsonObject();
        a.addProperty("orderid", str(o, "orderid"));
        return a;
    }

    private Object commitBuyServices(Req req) {
        JsonObject body = req.json();
        Object owned = ownedId(req, body == null ? null : str(body, "orderid"), false);
        if (((JsonObject) owned).has("errorcode")) {
            return owned;
        }
        JsonObject o = (JsonObject) owned;
        int sum = 0;
        List<JsonObject> pending = new ArrayList<>();
        for (JsonObject r : list(o, "services")) {
            if (str(r, "payid").isEmpty()) {
                pending.add(r);
                sum += serviceTotal(r);
            }
        }
        if (pending.isEmpty()) {
            return error("没有待提交的服务");
        }
        JsonObject pay = newPay(o, "SRV", sum);
        for (JsonObject r : pending) {
            r.addProperty("payid", str(pay, "seqno"));
            r.addProperty("paystatus", str(pay, "paystatus"));
        }
        JsonObject a = new JsonObject();
        a.addProperty("orderid", str(o, "orderid"));
        a.addProperty("payid", str(pay, "seqno"));
        a.addProperty("price", sum);
        return a;
    }

    private Object changePsgName(Req req) {
        JsonObject body = req.json();
        Object owned = ownedId(req, body == null ? null : str(body, "orderid"), false);
        if (((JsonObject) owned).has("errorcode")) {
            return owned;
        }
        JsonObject o = (JsonObject) owned;
        expire(o);
        String oldname = str(body, "oldname");
        String newname = str(body, "newname").trim();
        if (blank(newname) || newname.equals("/") || newname.endsWith("/")) {
            return missing("新姓名");
        }
        JsonObject psg = null;
        for (JsonObject p : list(o, "psgs")) {
            if (str(p, "name").equals(oldname) && !"Y".equals(str(p, "restatus"))) {
                psg = p;
            }
        }
        if (psg == null) {
            return error("乘客不存在");
        }
        if (newname.equals(oldname)) {
            return error("新姓名与原姓名相同");
        }
        if (!"Y".equals(cando(o, "CHN"))) {
            return error(renameAllowed(o) ? "当前订单不能更改姓名" : "该舱位不能更改姓名");
        }
        int price = seed.get("renameFee").getAsInt() * list(o, "flights").size();
        JsonObject pay = newPay(o, "CHN", price);
        pay.addProperty("psgid", str(psg, "psgid"));
        pay.addProperty("oldname", oldname);
        pay.addProperty("newname", newname);
        JsonObject a = new JsonObject();
        a.addProperty("orderid", str(o, "orderid"));
        a.addProperty("price", price);
        a.addProperty("payid", str(pay, "seqno"));
        return a;
    }

    // ---- queryAnmOd ----

    private Object queryAnmOd(Req req) {
        Store.AppSession s = store.appSession(req);
        String tel = arg(req, "tel");
        String name = arg(req, "psgname");
        String tn = arg(req, "tn");
        String idno = arg(req, "idno");
        if (blank(tel)) {
            return missing("手机号码");
        }
        if (!tel.matches(AppApi.PHONE)) {
            return error("手机号码格式错误");
        }
        if (blank(name) || name.equals("/")) {
            return missing("乘机人姓名");
        }
        if (blank(tn) && blank(idno)) {
            return missing("票号或证件号码");
        }
        if (blank(arg(req, "telcode"))) {
            return missing("短信验证码");
        }
        if (!store.useSms(tel, arg(req, "telcode"))) {
            return error("短信验证码错误");
        }
        JsonArray orders = new JsonArray();
        for (JsonObject o : store.orders.values()) {
            expire(o);
            if (!"3".equals(str(o, "status"))) {
                continue;
            }
            boolean disrupted = false;
            for (JsonObject fl : list(o, "flights")) {
                disrupted |= irregular(flightDay(fl));
            }
            for (JsonObject p : list(o, "flights").isEmpty() ? new ArrayList<JsonObject>() : list(o, "psgs")) {
                boolean who = str(p, "name").equalsIgnoreCase(name) && !"Y".equals(str(p, "restatus"))
                        && (blank(tn) ? str(p, "idno").equalsIgnoreCase(idno) : str(p, "ticketno").equals(tn));
                boolean phone = tel.equals(str(o, "contact_phone1")) || tel.equals(str(p, "mobilephone"));
                if (who && phone && disrupted) {
                    orders.add(listItem(o, str(p, "name")));
                    verified(s).add(str(o, "orderid"));
                }
            }
        }
        if (orders.size() == 0) {
            return error("未查询到可免费改期的不正常航班");
        }
        JsonObject a = new JsonObject();
        a.addProperty("id", s.id);
        a.addProperty("tel", tel);
        a.addProperty("p", name);
        a.add("orders", orders);
        return a;
    }

    // ---- seed orders ----

    /** A paid, ticketed order from the "booking" seed (legs as day offsets from today). */
    private JsonObject seedOrder(JsonObject s) {
        JsonObject o = new JsonObject();
        String id = str(s, "orderid");
        String code = str(s, "fare");
        o.addProperty("orderid", id);
        o.addProperty("memberid", str(s, "memberId"));
        o.addProperty("status", "1");
        o.addProperty("cur", "CNY");
        o.addProperty("date_created", LocalDate.now().plusDays(num(s, "createdDay")).format(Store.YMD));
        o.addProperty("contact1", str(s, "contact"));
        o.addProperty("contact_phone1", str(s, "contactPhone"));
        o.addProperty("contact2", "");
        o.addProperty("contact_phone2", "");
        JsonArray flights = new JsonArray();
        for (JsonObject leg : list(s, "legs")) {
            JsonObject fl = orderFlight(store.flight(str(leg, "fltno"), LocalDate.now().plusDays(num(leg, "day"))), code);
            fl.remove("service");
            fl.remove("product");
            flights.add(fl);
        }
        o.addProperty("round", flights.size() > 1 ? "R" : "S");
        JsonObject first = flights.get(0).getAsJsonObject();
        for (String k : new String[]{"ori", "oricn", "dest", "destcn"}) {
            o.addProperty(k, str(first, k));
        }
        Store.City dest = store.city(str(first, "dest"));
        o.addProperty("isinternational", dest.inter ? "I" : "D");
        o.add("flights", flights);
        for (String k : new String[]{"psgs", "pays", "services", "seats"}) {
            o.add(k, new JsonArray());
        }
        int n = 0;
        int sum = 0;
        for (JsonObject p : list(s, "psgs")) {
            JsonObject q = p.deepCopy();
            n++;
            q.addProperty("psgid", id + "P" + n);
            q.addProperty("restatus", "N");
            q.addProperty("ticketno", "");
            q.addProperty("fee", "0");
            q.addProperty("farecomment", str(first, "farecomment"));
            q.addProperty("sercicetype", str(first, "sercicetype"));
            price(o, q);
            sum += total(q);
            o.getAsJsonArray("psgs").add(q);
        }
        JsonObject pay = newPay(o, "TKT", sum);
        for (JsonObject q : list(o, "psgs")) {
            q.addProperty("payid", str(pay, "seqno"));
        }
        pay.addProperty("paystatus", "Y");
        pay.addProperty("paiddate", now());
        settle(o, pay);
        return o;
    }
}
