/*
 * stubs/server: the airline backend's replacement (not the real backend).
 * The self-service paths of the older screens (the check-in paths are in
 * AppSelfServiceCheckIn, the add-ons in AppSelfServiceAddOns):
 * ticket verification, flight certificates and irregular-flight proofs (the PDFs are made here),
 * the old flight status, special services, itinerary mailing, the complaints web service
 * (WebServiceAQ.asmx MSG dictionaries and the multipart uploads), the chat robot (XML) and the
 * epidemic health-card service. Served by the last path segment like AppApi; the picture captcha
 * of GetRandomImage is the session's captcha (BookingServer.captcha / /stub/captcha read it).
 * Its seed data is the "selfService" key of booking-server-data.json; trips are Store's orders.
 */
package com.garbenia.booking.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AppSelfService {

    static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
    static final DateTimeFormatter DATE_HM = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter DATE_HMS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String TICKET_NO = "^[0-9]{3}-[0-9]{10}$";
    /** The session's picture captcha (the one ValidateCode also draws). */
    static final String CAPTCHA = "ValidateCode";

    // ---- seed data, as the "selfService" key of the data file spells it ----

    static class Seed {
        SeatMap seatMap;
        Map<String, List<String>> heldSeats;
        List<JsonObject> services;
        int nameChangeFee;
        List<Store.SeedOrder> orders;
        Map<String, List<JsonObject>> dictionaries;
        List<Answer> robot;
        String robotGreeting;
    }

    static class SeatMap {
        String layout;
        String columns;
        int rows;
        List<Integer> exitRows;
        List<SeatPrice> prices;
    }

    static class SeatPrice {
        int from;
        int to;
        int price;
    }

    static class Answer {
        String question;
        List<String> keywords;
        String answer;
    }

    /** One passenger on one flight of an order. */
    static class Seg {
        JsonObject order;
        JsonObject psg;
        JsonObject flight;
        int index;
        String pid;
        Store.FlightDay day;
    }

    /** A special-service application (K). */
    static class Spcl {
        String applySeqNo;
        String pid;
        /** As the list screen reads applystatus: "1" applied, "2" granted, "3" refused ("0": none yet). */
        String status = "1";
        String reason;
        String wheelchairType;
        String companionName;
        String companionTicketNo;
    }

    /** An itinerary-mailing order (L). */
    static class MailOrder {
        String oid;
        String seq;
        String contact;
        String address;
        String phone;
        String remark;
        List<String> tickets = new ArrayList<>();
        int price;
        String paystatus = "N";
        LocalDateTime deadline;
    }

    /** An issued certificate: flight proof or irregular-flight proof. */
    static class Proof {
        String no;
        String ticketno;
        List<Seg> segs = new ArrayList<>();
    }

    final Store store;
    final Seed seed;
    final Map<String, Spcl> spcl = new LinkedHashMap<>();
    final Map<String, MailOrder> mailOrders = new LinkedHashMap<>();
    /** Flight certificates by ticket number and irregular-flight proofs by their number. */
    final Map<String, Proof> certificates = new LinkedHashMap<>();
    final Map<String, Proof> abnormalProofs = new LinkedHashMap<>();
    /** Health declarations made, as "idno|fltno|yyyyMMdd". */
    final List<String> declarations = new ArrayList<>();
    /** The suggestions the robot last offered, per chat user. */
    final Map<String, List<Answer>> offered = new LinkedHashMap<>();
    private int seq;
    /** Every path's handler: SyncPayMi reads the payment gateways GetPayGw serves. */
    private Map<String, BookingServer.Handler> routes;

    AppSelfService(Store store) {
        this.store = store;
        Reader r = new InputStreamReader(AppSelfService.class.getResourceAsStream("/booking-server-data.json"), StandardCharsets.UTF_8);
        JsonObject all = new JsonParser().parse(r).getAsJsonObject();
        seed = new Gson().fromJson(all.get("selfService"), Seed.class);
        for (Store.SeedOrder s : seed.orders) {
            store.addSeedOrder(s);
        }
    }

    void register(Map<String, BookingServer.Handler> routes) {
        this.routes = routes;
        routes.put("GetRandomImage", this::getRandomImage);
        routes.put("CheckTicket", this::checkTicket);
        routes.put("FltCertificate", this::fltCertificate);
        routes.put("downloadFltCertificate", this::downloadFltCertificate);
        routes.put("SelectAbnormalFlt", this::selectAbnormalFlt);
        routes.put("DownloadAbnormalFlt", this::downloadAbnormalFlt);
        routes.put("QueryFoc", this::queryFoc);
        routes.put("getSpclSrvFlt", spclAnswer(this::getSpclSrvFlt));
        routes.put("applySpclSrv", spclAnswer(this::applySpclSrv));
        routes.put("updateSpclSrv", spclAnswer(this::updateSpclSrv));
        routes.put("repealSpclSrv", spclAnswer(this::repealSpclSrv));
        routes.put("GetMiPsg", this::getMiPsg);
        routes.put("createMiOrd", this::createMiOrd);
        routes.put("GetPayTime", this::getPayTime);
        routes.put("GetPayAliAppMi", this::getPayAliAppMi);
        routes.put("SyncPayMi", this::syncPayMi);
        routes.put("MSG", this::msg);
        routes.put("complaintinfo", this::feedbackUpload);
        routes.put("adviceinfo", this::feedbackUpload);
        routes.put("praiseinfo", this::feedbackUpload);
        routes.put("ask.action", this::ask);
        // .../healthcard/fltSeg/query and .../healthcard/ncov/query
        routes.put("query", this::epidemic);
        new AppSelfServiceCheckIn(this).register(routes);
        new AppSelfServiceAddOns(this).register(routes);
    }

    // ---- conventions and shared lookups ----

    static JsonObject error(String code, String desc) {
        return AppApi.error(code, desc);
    }

    static JsonObject missing(String field) {
        return AppApi.missing(field);
    }

    static boolean blank(String s) {
        return AppApi.blank(s);
    }

    /** The missing answer for the first blank value (each value followed by its field's name), or null. */
    static JsonObject required(String... valueAndField) {
        for (int i = 0; i < valueAndField.length; i += 2) {
            if (blank(valueAndField[i])) {
                return missing(valueAndField[i + 1]);
            }
        }
        return null;
    }

    /** A parameter from the query or form, or else from a JSON body; trimmed. */
    static String arg(Req req, String key) {
        String v = req.param(key);
        if (v == null) {
            v = req.jsonString(key);
        }
        return v == null ? null : v.trim();
    }

    static String str(JsonObject o, String key) {
        return AppApi.str(o, key);
    }

    String nextSeq() {
        seq++;
        return String.format("%06d", seq);
    }

    /** True when the session's picture captcha is this text (it stays valid until a new one is drawn). */
    boolean captchaOk(Req req, String text) {
        String expected = store.appSession(req).captchas.get(CAPTCHA);
        return expected != null && text != null && expected.equalsIgnoreCase(text.trim());
    }

    /** The answer when the captcha text is blank or not the session's, or null. */
    JsonObject captchaError(Req req, String text) {
        return blank(text) ? missing("验证码") : captchaOk(req, text) ? null : error(AppApi.INVALID, "验证码错误");
    }

    /** The answer when the ticket number is blank or not ddd-dddddddddd, or null. */
    static JsonObject ticketNoError(String ticketno) {
        return blank(ticketno) ? missing("客票号") : ticketno.matches(TICKET_NO) ? null : error(AppApi.INVALID, "客票号格式错误");
    }

    /** Upper case without separators: "zhang/san", "ZHANG SAN" and "ZHANGSAN" are one name. */
    static String norm(String name) {
        return name == null ? "" : name.replaceAll("[/\\s]", "").toUpperCase();
    }

    /** The name as typed (surname first or given name first) is the passenger's. */
    static boolean nameMatches(String given, JsonObject psg) {
        String n = norm(given);
        return !n.isEmpty() && (n.equals(norm(str(psg, "name")))
                || n.equals(norm(str(psg, "lastname") + str(psg, "firstname")))
                || n.equals(norm(str(psg, "firstname") + str(psg, "lastname"))));
    }

    /** Every passenger on every flight of every order. */
    List<Seg> segments() {
        return segments(store.orders.values());
    }

    List<Seg> segments(Collection<JsonObject> orders) {
        List<Seg> out = new ArrayList<>();
        for (JsonObject o : orders) {
            JsonArray flights = o.getAsJsonArray("flights");
            JsonArray psgs = o.getAsJsonArray("psgs");
            if (flights == null || psgs == null) {
                continue;
            }
            for (JsonElement p : psgs) {
                for (int i = 0; i < flights.size(); i++) {
                    Seg s = new Seg();
                    s.order = o;
                    s.psg = p.getAsJsonObject();
                    s.flight = flights.get(i).getAsJsonObject();
                    s.index = i + 1;
                    s.pid = str(s.psg, "psgid") + "-" + s.index;
                    s.day = store.flight(str(s.flight, "fltno"), LocalDate.parse(str(s.flight, "fltdate"), Store.YMD));
                    if (s.day != null) {
                        out.add(s);
                    }
                }
            }
        }
        return out;
    }

    Seg segment(String pid) {
        for (Seg s : segments()) {
            if (s.pid.equals(pid)) {
                return s;
            }
        }
        return null;
    }

    static boolean paid(JsonObject order) {
        String st = str(order, "status");
        return "2".equals(st) || "3".equals(st);
    }

    static boolean ticketed(Seg s) {
        return paid(s.order) && !str(s.psg, "ticketno").isEmpty();
    }

    /** The passenger's ticketed segments by ticket number (and name when given). */
    List<Seg> byTicket(String ticketno, String name) {
        List<Seg> out = new ArrayList<>();
        for (Seg s : segments()) {
            if (ticketed(s) && str(s.psg, "ticketno").equals(ticketno) && (name == null || nameMatches(name, s.psg))) {
                out.add(s);
            }
        }
        return out;
    }

    /** Ticketed segments of a passenger found by name and ID number, not yet flown. */
    List<Seg> upcoming(String name, String idno) {
        List<Seg> out = new ArrayList<>();
        for (Seg s : segments()) {
            if (ticketed(s) && nameMatches(name, s.psg) && (idno == null || idno.equalsIgnoreCase(str(s.psg, "idno")))
                    && !store.departure(s.day).isBefore(LocalDateTime.now())) {
                out.add(s);
            }
        }
        return out;
    }

    /** True when the phone is the booking's contact phone or the passenger's own. */
    static boolean phoneOf(Seg s, String tel) {
        return tel != null && (tel.equals(str(s.psg, "mobilephone")) || tel.equals(str(s.order, "contact_phone1")));
    }

    /** A six-letter booking reference made from the order id. */
    static String pnr(JsonObject order) {
        String digits = str(order, "orderid").replaceAll("[^0-9]", "");
        StringBuilder sb = new StringBuilder("J");
        for (int i = Math.max(0, digits.length() - 5); i < digits.length(); i++) {
            sb.append((char) ('A' + (digits.charAt(i) - '0') * 2 + i % 2));
        }
        return sb.toString();
    }

    Store.City city(String code) {
        return store.city(code);
    }

    // ---- seats: the map of a flight and who holds which seat ----

    static String flightKey(String fltno, LocalDate date) {
        return fltno.toUpperCase() + "|" + date.format(Store.YMD);
    }

    /**
     * The one taken-seat check of every seat map: the seats of the flight held by anyone but the given
     * passenger segment (pid) or order (orderid): the seed's held seats, check-in seats and the seats[] of
     * live orders and drafts (not invalid, not refunded): seat -> sex.
     */
    Map<String, String> takenSeats(String fltno, LocalDate date, String except) {
        Map<String, String> taken = new LinkedHashMap<>();
        List<String> held = seed.heldSeats.get(fltno.toUpperCase());
        if (held != null) {
            for (String h : held) {
                String[] p = h.split(":");
                taken.put(p[0], p.length > 1 ? p[1] : "M");
            }
        }
        List<JsonObject> all = new ArrayList<>(store.orders.values());
        all.addAll(store.drafts.values());
        for (Seg s : segments(all)) {
            if (!s.day.sched.fltno.equalsIgnoreCase(fltno) || !s.day.date.equals(date) || s.pid.equals(except)
                    || str(s.order, "orderid").equals(except) || "A".equals(str(s.order, "status")) || AppBookingApi.refunded(s.order)) {
                continue;
            }
            String seat = seatOf(s);
            if (seat != null) {
                taken.put(seat, "F".equals(str(s.psg, "sex")) ? "F" : "M");
            }
        }
        return taken;
    }

    /** The seat the passenger holds on the segment: the check-in seat, else the pre-selected one. */
    String seatOf(Seg s) {
        AppSelfServiceCheckIn.CheckIn c = checkIns.get(s.pid);
        if (c != null && c.sno != null && ("C".equals(c.es) || "F".equals(c.es))) {
            return c.sno;
        }
        JsonObject seat = seatEntry(s);
        return seat == null ? null : str(seat, "seatno");
    }

    /** The order's seats[] entry of the passenger on the segment's flight, or null. */
    static JsonObject seatEntry(Seg s) {
        JsonArray seats = s.order.getAsJsonArray("seats");
        if (seats == null) {
            return null;
        }
        for (JsonElement e : seats) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "psgid").equals(str(s.psg, "psgid")) && str(o, "fltno").equalsIgnoreCase(s.day.sched.fltno)) {
                return o;
            }
        }
        return null;
    }

    /** Check-in records by pid (kept here so seat lookups see them). */
    final Map<String, AppSelfServiceCheckIn.CheckIn> checkIns = new LinkedHashMap<>();

    boolean seatExists(String sn) {
        if (sn == null || !sn.matches("^[0-9]{1,2}[A-Z]$")) {
            return false;
        }
        int row = Integer.parseInt(sn.substring(0, sn.length() - 1));
        return row >= 1 && row <= seed.seatMap.rows && seed.seatMap.columns.indexOf(sn.charAt(sn.length() - 1)) >= 0;
    }

    /** The price of a seat for advance selection: front and exit rows cost, the rest are free. */
    int seatPrice(String sn) {
        int row = Integer.parseInt(sn.substring(0, sn.length() - 1));
        for (SeatPrice p : seed.seatMap.prices) {
            if (row >= p.from && row <= p.to) {
                return p.price;
            }
        }
        return 0;
    }

    /** A seat price as the seat screens compare it: "0" free, else "30.00". */
    static String priceText(int price) {
        return price == 0 ? "0" : price + ".00";
    }

    /** The seat map of add-on seat selection ([A.4]): seats for sale with their price, and taken ones. */
    JsonObject seatMapA4(String fltno, LocalDate date) {
        Map<String, String> taken = takenSeats(fltno, date, null);
        JsonObject o = new JsonObject();
        o.addProperty("mxy", seed.seatMap.layout + "X" + seed.seatMap.rows);
        o.addProperty("sty", 1);
        o.addProperty("seqy", seed.seatMap.columns);
        JsonArray stq = new JsonArray();
        JsonArray stqs = new JsonArray();
        for (int row = 1; row <= seed.seatMap.rows; row++) {
            for (char c : seed.seatMap.columns.toCharArray()) {
                String sn = row + String.valueOf(c);
                JsonObject seat = new JsonObject();
                seat.addProperty("sn", sn);
                if (taken.containsKey(sn)) {
                    seat.addProperty("sex", taken.get(sn));
                    stqs.add(seat);
                } else {
                    seat.addProperty("p", seatPrice(sn) + ".00");
                    stq.add(seat);
                }
            }
        }
        o.add("stq", stq);
        o.add("stqs", stqs);
        o.add("stqnull", new JsonArray());
        return o;
    }

    /** A date as the screens send it: yyyyMMdd or yyyy-MM-dd; null when neither. */
    static LocalDate date(String s) {
        if (s == null) {
            return null;
        }
        String d = s.replaceAll("[^0-9]", "");
        if (d.length() < 8) {
            return null;
        }
        try {
            return LocalDate.parse(d.substring(0, 8), Store.YMD);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- picture captcha ----

    private Object getRandomImage(Req req) throws Exception {
        Store.AppSession s = store.appSession(req);
        String text = store.captchaText();
        s.captchas.put(CAPTCHA, text);
        return BookingServer.captchaImage(text);
    }

    // ---- ticket verification ----

    private Object checkTicket(Req req) {
        String ticketno = arg(req, "ticketno");
        String travelno = arg(req, "travelno");
        String checknum = arg(req, "checknum");
        JsonObject no = ticketNoError(ticketno);
        if (no != null) {
            return no;
        }
        if (blank(travelno)) {
            return missing("旅客姓名");
        }
        no = captchaError(req, checknum);
        if (no != null) {
            return no;
        }
        List<Seg> segs = byTicket(ticketno, travelno);
        if (segs.isEmpty()) {
            return error(AppApi.INVALID, "未查询到客票信息");
        }
        Seg first = segs.get(0);
        JsonObject o = new JsonObject();
        o.addProperty("psgname", str(first.psg, "name"));
        o.addProperty("psgidno", str(first.psg, "idno"));
        o.addProperty("psgid", str(first.psg, "psgid"));
        o.addProperty("pnr", pnr(first.order));
        o.addProperty("ticketno", ticketno);
        o.addProperty("farecomment", "退改签按票面规定执行");
        o.addProperty("etpo_run_time", LocalDateTime.now().format(Store.DATE_TIME));
        JsonArray flights = new JsonArray();
        JsonArray services = new JsonArray();
        int fare = 0;
        int tax = 0;
        int yq = 0;
        for (Seg s : segs) {
            Store.City ori = city(s.day.route.ori);
            Store.City dest = city(s.day.route.dest);
            JsonObject f = new JsonObject();
            f.addProperty("carrier", "AQ");
            f.addProperty("flightno", s.day.sched.fltno);
            f.addProperty("flightdate", s.day.date.format(Store.DATE));
            f.addProperty("departuretime", s.day.sched.dep);
            f.addProperty("arrivaltime", s.day.sched.arr);
            f.addProperty("aircafttype", s.day.sched.aircraft);
            f.addProperty("status", couponStatus(s));
            f.addProperty("availability", "OK");
            f.addProperty("farebasis", "Y");
            f.addProperty("baggageweifth", "20KG");
            f.addProperty("servicetype", "经济舱");
            f.addProperty("ori", ori.code);
            f.addProperty("oricode", ori.code);
            f.addProperty("oricity", ori.name);
            f.addProperty("oricityen", ori.spell.toUpperCase());
            f.addProperty("oriair", ori.airport);
            f.addProperty("oriairen", ori.code);
            f.addProperty("orien", ori.spell.toUpperCase());
            f.addProperty("dest", dest.code);
            f.addProperty("destcode", dest.code);
            f.addProperty("destcity", dest.name);
            f.addProperty("destcityen", dest.spell.toUpperCase());
            f.addProperty("destair", dest.airport);
            f.addProperty("destairen", dest.code);
            f.addProperty("desten", dest.spell.toUpperCase());
            flights.add(f);
            fare += store.fare(s.day, str(s.flight, "productcode"));
            tax += s.day.sched.tax;
            yq += s.day.sched.yq;
            for (JsonElement e : s.order.getAsJsonArray("services")) {
                JsonObject b = e.getAsJsonObject();
                if (str(b, "psgid").equals(str(s.psg, "psgid")) && str(b, "fltno").equalsIgnoreCase(s.day.sched.fltno)
                        && "Y".equals(str(b, "paystatus"))) {
                    JsonObject v = new JsonObject();
                    v.addProperty("flightno", s.day.sched.fltno);
                    v.addProperty("name", str(b, "name"));
                    v.addProperty("amount", str(b, "amount"));
                    services.add(v);
                }
            }
        }
        o.add("flights", flights);
        o.add("services", services);
        o.add("servicesystems", new JsonArray());
        JsonObject t = new JsonObject();
        t.addProperty("oid", str(first.order, "orderid"));
        t.addProperty("psgname", str(first.psg, "name"));
        t.addProperty("tno", ticketno);
        t.addProperty("fp", String.valueOf(fare));
        t.addProperty("fc", String.valueOf(tax));
        t.addProperty("fy", String.valueOf(yq));
        t.addProperty("ft", String.valueOf(fare + tax + yq));
        t.addProperty("fei", "不得签转");
        t.addProperty("edck", "AQ");
        t.addProperty("eddais", first.order.get("date_created").getAsString().substring(0, 8));
        t.addProperty("edisn", "GARBENIA APP");
        t.addProperty("edifm", "CAN");
        t.addProperty("edid", "08600001");
        t.addProperty("ediss", "AQ");
        t.addProperty("etstatus", "OPEN FOR USE");
        t.addProperty("currency", str(first.order, "cur"));
        t.addProperty("tictype", "BSP-D");
        t.addProperty("xsb", "0");
        JsonArray order = new JsonArray();
        order.add(t);
        o.add("order", order);
        return o;
    }

    /** The coupon status of a ticketed segment, from check-in and the flight's time. */
    String couponStatus(Seg s) {
        AppSelfServiceCheckIn.CheckIn c = checkIns.get(s.pid);
        if (store.arrival(s.day).isBefore(LocalDateTime.now())) {
            return "USED/FLOWN";
        }
        if (c != null && "F".equals(c.es)) {
            return "BOARDED";
        }
        if (c != null && "C".equals(c.es)) {
            return "CHECKED IN";
        }
        return "OPEN FOR USE";
    }

    // ---- flight certificates ----

    private Object fltCertificate(Req req) {
        String checknum = arg(req, "checknum");
        String psgName = arg(req, "psgName");
        String idNo = arg(req, "idNo");
        String etNo = arg(req, "etNo");
        String cerNo = arg(req, "fltCerNo");
        JsonObject no = ticketNoError(etNo);
        if (no != null) {
            return no;
        }
        boolean byCertificate = !blank(cerNo);
        if (!byCertificate && blank(psgName)) {
            return missing("旅客姓名");
        }
        if (!byCertificate && blank(idNo)) {
            return missing("证件号码");
        }
        no = captchaError(req, checknum);
        if (no != null) {
            return no;
        }
        Proof p;
        if (byCertificate) {
            p = certificates.get(etNo);
            if (p == null || !p.no.equalsIgnoreCase(cerNo)) {
                return error(AppApi.INVALID, "未查询到该航班证明");
            }
        } else {
            List<Seg> segs = byTicket(etNo, psgName);
            if (segs.isEmpty() || !idNo.equalsIgnoreCase(str(segs.get(0).psg, "idno"))) {
                return error(AppApi.INVALID, "未查询到客票信息");
            }
            p = certificates.get(etNo);
            if (p == null) {
                p = new Proof();
                p.no = "FC" + LocalDate.now().format(Store.YMD) + nextSeq();
                p.ticketno = etNo;
                p.segs = segs;
                certificates.put(etNo, p);
            }
        }
        Seg first = p.segs.get(0);
        JsonObject o = new JsonObject();
        o.addProperty("oicsno", p.no);
        // "0": the certificate can be downloaded ("1" hides the button, "2" is a return or diversion).
        o.addProperty("won", "0");
        o.addProperty("ticketno", p.ticketno);
        o.addProperty("psgname", str(first.psg, "name"));
        o.addProperty("psgidno", str(first.psg, "idno"));
        JsonArray list = new JsonArray();
        for (Seg s : p.segs) {
            Store.City ori = city(s.day.route.ori);
            Store.City dest = city(s.day.route.dest);
            JsonObject f = new JsonObject();
            f.addProperty("oicsno", p.no);
            f.addProperty("fcno", p.no);
            f.addProperty("fctime", LocalDateTime.now().format(Store.DATE_TIME));
            f.addProperty("orderid", str(s.order, "orderid"));
            f.addProperty("ticketno", p.ticketno);
            f.addProperty("oetst", couponStatus(s));
            f.addProperty("psgname", str(s.psg, "name"));
            f.addProperty("psgidno", str(s.psg, "idno"));
            f.addProperty("psgidtype", str(s.psg, "idtype"));
            f.addProperty("flightno", s.day.sched.fltno);
            f.addProperty("aircafttype", s.day.sched.aircraft);
            f.addProperty("datedeparture", s.day.date.format(Store.DATE));
            f.addProperty("oridate", s.day.date.format(Store.DATE));
            f.addProperty("datearrival", store.arrival(s.day).toLocalDate().format(Store.DATE));
            f.addProperty("destdate", store.arrival(s.day).toLocalDate().format(Store.DATE));
            f.addProperty("oritime", s.day.sched.dep);
            f.addProperty("desttime", s.day.sched.arr);
            f.addProperty("ori", ori.code);
            f.addProperty("oricity", ori.name);
            f.addProperty("oriapt", ori.code);
            f.addProperty("oriaptName", ori.airport);
            f.addProperty("oriterminal", "T2");
            f.addProperty("dest", dest.code);
            f.addProperty("destcity", dest.name);
            f.addProperty("destapt", dest.code);
            f.addProperty("destaptName", dest.airport);
            f.addProperty("destterminal", "T1");
            f.addProperty("cur", str(s.order, "cur"));
            f.addProperty("fareprice", String.valueOf(store.fare(s.day, str(s.flight, "productcode"))));
            f.addProperty("faretax", String.valueOf(s.day.sched.tax));
            f.addProperty("farecn", String.valueOf(s.day.sched.tax));
            f.addProperty("fareyq", String.valueOf(s.day.sched.yq));
            f.addProperty("serviceprice", "0");
            list.add(f);
        }
        o.add("fltcer", list);
        return o;
    }

    private Object downloadFltCertificate(Req req) {
        String etNo = arg(req, "etNo");
        Proof p = etNo == null ? null : certificates.get(etNo);
        if (p == null) {
            return new BookingServer.Reply(404, "text/plain;charset=UTF-8", "未查询到该航班证明".getBytes(StandardCharsets.UTF_8));
        }
        List<String> lines = new ArrayList<>();
        lines.add("航班证明 Flight Certificate");
        lines.add("证明编号: " + p.no);
        lines.add("客票号: " + p.ticketno);
        Seg first = p.segs.get(0);
        lines.add("旅客: " + str(first.psg, "name") + "  证件: " + str(first.psg, "idno"));
        for (Seg s : p.segs) {
            lines.add(s.day.sched.fltno + "  " + s.day.date.format(Store.DATE) + "  " + s.day.sched.dep + "-" + s.day.sched.arr
                    + "  " + city(s.day.route.ori).name + "-" + city(s.day.route.dest).name + "  " + couponStatus(s));
        }
        lines.add("开具时间: " + LocalDateTime.now().format(Store.DATE_TIME));
        return new BookingServer.Reply(200, "application/pdf", pdf(lines));
    }

    // ---- irregular-flight proofs ----

    private Object selectAbnormalFlt(Req req) {
        String proofNo = arg(req, "abPrNo");
        String psgName = arg(req, "psgName");
        String idNo = arg(req, "idNo");
        String etNo = arg(req, "etNo");
        String checknum = arg(req, "checknum");
        JsonObject bad = ticketNoError(etNo);
        if (bad != null) {
            return bad;
        }
        if (blank(proofNo) && (blank(psgName) || blank(idNo))) {
            return missing(blank(psgName) ? "旅客姓名" : "证件号码");
        }
        bad = captchaError(req, checknum);
        if (bad != null) {
            return bad;
        }
        List<Seg> segs = new ArrayList<>();
        Proof proof = blank(proofNo) ? null : abnormalProofs.get(proofNo.toUpperCase());
        for (Seg s : byTicket(etNo, null)) {
            if (blank(proofNo) ? nameMatches(psgName, s.psg) && idNo.equalsIgnoreCase(str(s.psg, "idno"))
                    : proof != null && proof.segs.get(0).pid.equals(s.pid)) {
                segs.add(s);
            }
        }
        if (segs.isEmpty()) {
            return error(AppApi.INVALID, "未查询到客票信息");
        }
        JsonObject o = new JsonObject();
        o.addProperty("errorcode", "");
        o.addProperty("errordesc", "");
        JsonArray list = new JsonArray();
        for (Seg s : segs) {
            Store.StatusEvent e = store.statusEvent(s.day);
            if (e == null || !("D".equals(e.status) || "C".equals(e.status))) {
                continue;
            }
            String no = null;
            for (Proof p : abnormalProofs.values()) {
                if (p.segs.get(0).pid.equals(s.pid)) {
                    no = p.no;
                }
            }
            if (no == null) {
                Proof p = new Proof();
                p.no = "AB" + LocalDate.now().format(Store.YMD) + nextSeq();
                p.ticketno = etNo;
                p.segs.add(s);
                abnormalProofs.put(p.no, p);
                no = p.no;
            }
            list.add(abnormalJson(s, e, no));
        }
        if (list.size() == 0) {
            o.add("sabflt", null);
        } else {
            o.add("sabflt", list);
        }
        return o;
    }

    private JsonObject abnormalJson(Seg s, Store.StatusEvent e, String no) {
        LocalDateTime std = store.departure(s.day);
        LocalDateTime sta = store.arrival(s.day);
        boolean cancelled = "C".equals(e.status);
        JsonObject f = new JsonObject();
        f.addProperty("pnr", pnr(s.order));
        f.addProperty("abpno", no);
        f.addProperty("idno", str(s.psg, "idno"));
        f.addProperty("idtype", str(s.psg, "idtype"));
        f.addProperty("name", str(s.psg, "name"));
        f.addProperty("ptype", str(s.psg, "psgtype"));
        f.addProperty("etno", str(s.psg, "ticketno"));
        f.addProperty("fltno", s.day.sched.fltno);
        // FlightInfoActivity reads fltdate, fltstd and fltsta as yyyy-MM-dd HH:mm:ss.
        f.addProperty("fltdate", s.day.date.atStartOfDay().format(DATE_HMS));
        f.addProperty("flta3code", s.day.route.dest);
        f.addProperty("fltd3code", s.day.route.ori);
        f.addProperty("ori", city(s.day.route.ori).name);
        f.addProperty("oriapt", city(s.day.route.ori).airport);
        f.addProperty("dest", city(s.day.route.dest).name);
        f.addProperty("destapt", city(s.day.route.dest).airport);
        f.addProperty("dori", city(s.day.route.dest).inter ? "I" : "D");
        f.addProperty("fltstd", std.format(DATE_HMS));
        f.addProperty("fltsta", sta.format(DATE_HMS));
        f.addProperty("fltetd", cancelled ? "" : std.plusMinutes(e.delay).format(DATE_HM));
        f.addProperty("flteta", cancelled ? "" : sta.plusMinutes(e.delay).format(DATE_HM));
        f.addProperty("fltatd", !cancelled && std.plusMinutes(e.delay).isBefore(LocalDateTime.now()) ? std.plusMinutes(e.delay).format(DATE_HM) : "");
        f.addProperty("fltata", !cancelled && sta.plusMinutes(e.delay).isBefore(LocalDateTime.now()) ? sta.plusMinutes(e.delay).format(DATE_HM) : "");
        f.addProperty("flgcs", cancelled ? "C" : "");
        f.addProperty("flgdelay", cancelled ? "" : "D");
        f.addProperty("flgvr", "");
        f.addProperty("flgvr1", "");
        f.addProperty("fltprtime", String.valueOf(e.delay));
        f.addProperty("delaybussinesscause", cancelled ? "航班取消" : "航班延误" + e.delay + "分钟");
        return f;
    }

    private Object downloadAbnormalFlt(Req req) {
        String etNo = arg(req, "etNo");
        String no = arg(req, "abPrNo");
        Proof p = no == null ? null : abnormalProofs.get(no);
        if (p == null || !p.ticketno.equals(etNo)) {
            return new BookingServer.Reply(404, "text/plain;charset=UTF-8", "未查询到该航班证明".getBytes(StandardCharsets.UTF_8));
        }
        Seg s = p.segs.get(0);
        Store.StatusEvent e = store.statusEvent(s.day);
        JsonObject f = abnormalJson(s, e, p.no);
        List<String> lines = new ArrayList<>();
        lines.add("航班延误/取消证明 Irregular Flight Certificate");
        lines.add("证明编号: " + p.no);
        lines.add("旅客: " + str(s.psg, "name") + "  客票号: " + p.ticketno);
        lines.add("航班: " + s.day.sched.fltno + "  " + s.day.date.format(Store.DATE) + "  "
                + city(s.day.route.ori).name + "-" + city(s.day.route.dest).name);
        lines.add("计划起飞: " + str(f, "fltstd") + "  计划到达: " + str(f, "fltsta"));
        if (!"C".equals(e.status)) {
            lines.add("预计起飞: " + str(f, "fltetd") + "  预计到达: " + str(f, "flteta"));
        }
        lines.add("原因: " + str(f, "delaybussinesscause"));
        lines.add("开具时间: " + LocalDateTime.now().format(Store.DATE_TIME));
        return new BookingServer.Reply(200, "application/pdf", pdf(lines));
    }

    /** A one-page PDF with the lines in the standard Chinese font (STSong-Light, UCS-2 codes). */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT\n/F1 14 Tf\n20 TL\n50 790 Td\n");
        for (String line : lines) {
            text.append('<');
            for (byte b : line.getBytes(StandardCharsets.UTF_16BE)) {
                text.append(String.format("%02X", b & 0xff));
            }
            text.append("> Tj T*\n");
        }
        text.append("ET\n");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "endstream",
                "<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H /DescendantFonts [6 0 R] >>",
                "<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light"
                        + " /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >> /FontDescriptor 7 0 R >>",
                "<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880]"
                        + " /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>"
        };
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) {
            out.append(String.format("%010d 00000 n \n", off));
        }
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        // Every character above is ASCII, so string offsets are byte offsets.
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }

    // ---- flight status ----

    private Object queryFoc(Req req) {
        LocalDate date = date(arg(req, "flightdate"));
        String fltno = arg(req, "flightno");
        String ori = arg(req, "ori");
        String dest = arg(req, "dest");
        if (date == null) {
            return missing("航班日期");
        }
        if (blank(fltno) && (blank(ori) || blank(dest))) {
            return missing(blank(ori) ? "出发城市" : "到达城市");
        }
        JsonArray foc = new JsonArray();
        for (Store.Route r : store.data.routes) {
            if (blank(fltno) && !(store.cityMatches(r.ori, ori) && store.cityMatches(r.dest, dest))) {
                continue;
            }
            for (Store.FlightDay f : store.flights(r, date)) {
                if (!blank(fltno) && !f.sched.fltno.equalsIgnoreCase(fltno)) {
                    continue;
                }
                foc.add(focJson(f));
            }
        }
        if (foc.size() == 0) {
            return error(AppApi.INVALID, "没有符合条件的航班");
        }
        JsonObject o = new JsonObject();
        o.add("foc", foc);
        return o;
    }

    private JsonObject focJson(Store.FlightDay f) {
        Store.StatusEvent e = store.statusEvent(f);
        boolean cancelled = e != null && "C".equals(e.status);
        int delay = e == null || cancelled ? 0 : e.delay;
        LocalDateTime std = store.departure(f);
        LocalDateTime sta = store.arrival(f);
        LocalDateTime etd = std.plusMinutes(delay);
        LocalDateTime eta = sta.plusMinutes(delay);
        LocalDateTime now = LocalDateTime.now();
        JsonObject o = new JsonObject();
        o.addProperty("flightno", f.sched.fltno);
        o.addProperty("departure", city(f.route.ori).name);
        o.addProperty("arrival", city(f.route.dest).name);
        o.addProperty("flightdate", f.date.format(Store.YMD));
        o.addProperty("std", std.format(HM));
        o.addProperty("sta", sta.format(HM));
        o.addProperty("etd", cancelled ? "" : etd.format(HM));
        o.addProperty("eta", cancelled ? "" : eta.format(HM));
        o.addProperty("atd", !cancelled && etd.isBefore(now) ? etd.format(HM) : "");
        o.addProperty("ata", !cancelled && eta.isBefore(now) ? eta.format(HM) : "");
        o.addProperty("d_or_i", city(f.route.dest).inter || city(f.route.ori).inter ? "I" : "D");
        o.addProperty("delay_bussiness_cause", cancelled ? "航班取消" : delay > 0 ? "航班延误" : "");
        o.addProperty("flg_delay", delay > 0 ? "D" : "");
        o.addProperty("flg_cs", cancelled ? "C" : "");
        return o;
    }

    // ---- K special services ----

    /** The special-service screens read returncode ("0" ok) and show errordesc for any other: refusals carry it too. */
    private static BookingServer.Handler spclAnswer(BookingServer.Handler h) {
        return req -> {
            JsonObject o = (JsonObject) h.handle(req);
            if (o.has("errorcode")) {
                o.addProperty("returncode", o.get("errorcode").getAsString());
            }
            return o;
        };
    }

    /** The SMS code last checked per phone; the phone's later calls may send it again. */
    final Map<String, String> verifiedPhones = new LinkedHashMap<>();

    boolean phoneCodeOk(String tel, String code) {
        if (tel == null || code == null) {
            return false;
        }
        // A code stays good for the phone's later calls until a newer one is sent to it.
        if ((code.equals(verifiedPhones.get(tel)) && !store.smsCodes.containsKey(tel)) || store.useSms(tel, code)) {
            verifiedPhones.put(tel, code);
            return true;
        }
        return false;
    }

    private Object getSpclSrvFlt(Req req) {
        String tel = arg(req, "tel");
        String psgName = arg(req, "psgName");
        String idNo = arg(req, "idNo");
        String telcode = arg(req, "telcode");
        JsonObject no = required(tel, "手机号码", psgName, "旅客姓名", idNo, "证件号码", telcode, "短信验证码");
        if (no != null) {
            return no;
        }
        if (!phoneCodeOk(tel, telcode)) {
            return error(AppApi.INVALID, "短信验证码错误");
        }
        List<Seg> segs = new ArrayList<>();
        for (Seg s : upcoming(psgName, idNo)) {
            if (phoneOf(s, tel)) {
                segs.add(s);
            }
        }
        if (segs.isEmpty()) {
            return error(AppApi.INVALID, "未查询到您的航班");
        }
        return spclList(psgName, idNo);
    }

    /** The passenger and the applications on each upcoming flight. */
    private JsonObject spclList(String psgName, String idNo) {
        List<Seg> segs = upcoming(psgName, idNo);
        JsonObject o = new JsonObject();
        o.addProperty("returncode", "0");
        o.addProperty("errordesc", "");
        JsonArray list = new JsonArray();
        for (Seg s : segs) {
            if (list.size() == 0) {
                o.addProperty("psgname", str(s.psg, "name"));
                o.addProperty("psgidtype", str(s.psg, "idtype"));
                o.addProperty("psgidno", str(s.psg, "idno"));
                o.addProperty("psgtype", str(s.psg, "psgtype"));
            }
            Spcl a = null;
            for (Spcl x : spcl.values()) {
                if (x.pid.equals(s.pid)) {
                    a = x;
                }
            }
            JsonObject f = new JsonObject();
            f.addProperty("carrier", "AQ");
            f.addProperty("flightno", s.day.sched.fltno);
            f.addProperty("aircafttype", s.day.sched.aircraft);
            f.addProperty("ori", city(s.day.route.ori).name);
            f.addProperty("oriapt", city(s.day.route.ori).airport);
            f.addProperty("dest", city(s.day.route.dest).name);
            f.addProperty("destapt", city(s.day.route.dest).airport);
            f.addProperty("datedeparture", store.departure(s.day).format(DATE_HM));
            f.addProperty("dcsflightid", s.pid);
            f.addProperty("ticketno", str(s.psg, "ticketno"));
            f.addProperty("orderid", str(s.order, "orderid"));
            f.addProperty("psgname", str(s.psg, "name"));
            f.addProperty("psgid", str(s.psg, "psgid"));
            f.addProperty("psgidtype", str(s.psg, "idtype"));
            f.addProperty("psgidno", str(s.psg, "idno"));
            f.addProperty("psgtype", str(s.psg, "psgtype"));
            f.addProperty("status", str(s.order, "status"));
            f.addProperty("applystatus", a == null ? "0" : a.status);
            f.addProperty("applyseqno", a == null ? "" : a.applySeqNo);
            f.addProperty("wheelchairtype", a == null ? "" : a.wheelchairType);
            f.addProperty("applyreason", a == null ? "" : a.reason);
            f.addProperty("accmpnyname", a == null ? "" : a.companionName);
            f.addProperty("accmpnyticketno", a == null ? "" : a.companionTicketNo);
            list.add(f);
        }
        o.add("spclflt", list);
        return o;
    }

    private JsonObject spclInput(Req req, Spcl a) {
        String reason = arg(req, "applyReason");
        String type = arg(req, "whellchairType");
        JsonObject no = required(reason, "申请原因", type, "轮椅类型");
        if (no != null) {
            return no;
        }
        String ticket = arg(req, "accmpnyTicketNo");
        if (!blank(ticket) && !ticket.matches(TICKET_NO)) {
            return error(AppApi.INVALID, "陪同人客票号格式错误");
        }
        a.reason = reason;
        a.wheelchairType = type;
        a.companionName = blank(arg(req, "accmpnyName")) ? "" : arg(req, "accmpnyName");
        a.companionTicketNo = blank(ticket) ? "" : ticket;
        return null;
    }

    private Object applySpclSrv(Req req) {
        String psgName = arg(req, "psgName");
        String idNo = arg(req, "idNo");
        String pid = arg(req, "dcsFlightId");
        if (blank(pid)) {
            return missing("航班");
        }
        Seg s = segment(pid);
        if (s == null || !ticketed(s) || !nameMatches(psgName, s.psg) || !str(s.psg, "idno").equalsIgnoreCase(idNo)
                || store.departure(s.day).isBefore(LocalDateTime.now())) {
            return error(AppApi.INVALID, "未查询到该航班");
        }
        for (Spcl x : spcl.values()) {
            if (x.pid.equals(pid)) {
                return error(AppApi.INVALID, "该航班已申请特殊服务");
            }
        }
        Spcl a = new Spcl();
        JsonObject bad = spclInput(req, a);
        if (bad != null) {
            return bad;
        }
        a.pid = pid;
        a.applySeqNo = "SS" + nextSeq();
        spcl.put(a.applySeqNo, a);
        return spclList(psgName, idNo);
    }

    private Spcl ownApplication(Req req) {
        Spcl a = spcl.get(arg(req, "applySeqNo") == null ? "" : arg(req, "applySeqNo"));
        if (a == null) {
            return null;
        }
        Seg s = segment(a.pid);
        return s != null && nameMatches(arg(req, "psgName"), s.psg) && str(s.psg, "idno").equalsIgnoreCase(arg(req, "idNo")) ? a : null;
    }

    private Object updateSpclSrv(Req req) {
        if (blank(arg(req, "applySeqNo"))) {
            return missing("申请编号");
        }
        Spcl a = ownApplication(req);
        if (a == null) {
            return error(AppApi.INVALID, "未查询到该申请");
        }
        JsonObject bad = spclInput(req, a);
        if (bad != null) {
            return bad;
        }
        a.status = "1";
        return spclList(arg(req, "psgName"), arg(req, "idNo"));
    }

    private Object repealSpclSrv(Req req) {
        if (blank(arg(req, "applySeqNo"))) {
            return missing("申请编号");
        }
        Spcl a = ownApplication(req);
        if (a == null) {
            return error(AppApi.INVALID, "未查询到该申请");
        }
        spcl.remove(a.applySeqNo);
        return spclList(arg(req, "psgName"), arg(req, "idNo"));
    }

    // ---- L itinerary mailing ----

    /** The mailing order a ticket is already in, or null. */
    private MailOrder mailedIn(String ticketno) {
        for (MailOrder m : mailOrders.values()) {
            if (m.tickets.contains(ticketno)) {
                return m;
            }
        }
        return null;
    }

    private Object getMiPsg(Req req) {
        String name = arg(req, "name");
        String tn = arg(req, "tn");
        String oid = arg(req, "oid");
        String randomStr = arg(req, "randomStr");
        if (blank(name)) {
            return missing("旅客姓名");
        }
        if (blank(tn) && blank(oid)) {
            return missing("客票号或订单号");
        }
        if (!blank(tn) && !tn.matches(TICKET_NO)) {
            return error(AppApi.INVALID, "客票号格式错误");
        }
        JsonObject no = captchaError(req, randomStr);
        if (no != null) {
            return no;
        }
        JsonArray psgs = new JsonArray();
        for (JsonObject o : store.orders.values()) {
            if (!paid(o) || (!blank(oid) && !oid.equalsIgnoreCase(str(o, "orderid")))) {
                continue;
            }
            for (JsonElement e : o.getAsJsonArray("psgs")) {
                JsonObject p = e.getAsJsonObject();
                String ticket = str(p, "ticketno");
                if (ticket.isEmpty() || !nameMatches(name, p) || (!blank(tn) && !tn.equals(ticket))) {
                    continue;
                }
                MailOrder m = mailedIn(ticket);
                JsonObject q = new JsonObject();
                q.addProperty("id", str(p, "idno"));
                q.addProperty("tn", ticket);
                q.addProperty("sn", ticket);
                q.addProperty("name", str(p, "name"));
                q.addProperty("canap", m == null ? "Y" : "N");
                q.addProperty("addr", m == null ? "" : m.address);
                q.addProperty("et", ticket);
                q.addProperty("status", m == null ? "未邮寄" : "Y".equals(m.paystatus) ? "已受理" : "待支付");
                psgs.add(q);
            }
        }
        if (psgs.size() == 0) {
            return error(AppApi.INVALID, "未查询到可邮寄行程单的客票");
        }
        JsonObject o = new JsonObject();
        o.addProperty("errordesc", "");
        o.addProperty("getmipsg_run_time", LocalDateTime.now().format(Store.DATE_TIME));
        o.add("psgs", psgs);
        return o;
    }

    private Object createMiOrd(Req req) {
        JsonObject body = req.json();
        if (body == null) {
            return missing("邮寄信息");
        }
        String contact = str(body, "contact");
        String address = str(body, "cta");
        String phone = str(body, "ctp");
        JsonObject no = required(contact, "收件人", address, "邮寄地址", phone, "联系电话");
        if (no != null) {
            return no;
        }
        if (!phone.matches(AppApi.PHONE)) {
            return error(AppApi.INVALID, "手机号码格式错误");
        }
        if (!captchaOk(req, str(body, "randomStr"))) {
            return error(AppApi.INVALID, "验证码错误");
        }
        if (!body.has("psgs") || !body.get("psgs").isJsonArray() || body.getAsJsonArray("psgs").size() == 0) {
            return missing("需邮寄的客票");
        }
        List<String> tickets = new ArrayList<>();
        for (JsonElement e : body.getAsJsonArray("psgs")) {
            String t = e.getAsString();
            if (byTicket(t, null).isEmpty()) {
                return error(AppApi.INVALID, "客票" + t + "不存在");
            }
            if (mailedIn(t) != null) {
                return error(AppApi.INVALID, "客票" + t + "已申请邮寄");
            }
            tickets.add(t);
        }
        MailOrder m = new MailOrder();
        m.oid = "MI" + LocalDate.now().format(Store.YMD) + nextSeq();
        m.seq = m.oid + "-1";
        m.contact = contact;
        m.address = address;
        m.phone = phone;
        m.remark = str(body, "ctr");
        m.tickets = tickets;
        m.price = 25;
        m.deadline = LocalDateTime.now().plusMinutes(30);
        mailOrders.put(m.oid, m);
        JsonObject o = new JsonObject();
        o.addProperty("oid", m.oid);
        o.addProperty("seq", m.seq);
        o.addProperty("price", String.valueOf(m.price));
        return o;
    }

    private Object getPayTime(Req req) {
        String oid = arg(req, "oid");
        MailOrder m = oid == null ? null : mailOrders.get(oid);
        if (m == null) {
            return error(AppApi.INVALID, "订单不存在");
        }
        JsonObject o = new JsonObject();
        long left = java.time.Duration.between(LocalDateTime.now(), m.deadline).getSeconds();
        o.addProperty("timeremaining", String.valueOf("Y".equals(m.paystatus) ? 0 : Math.max(0, left)));
        return o;
    }

    /** The request's mailing order (orderid, payid) while it can still be paid, or the error answer. */
    private Object payable(Req req) {
        String oid = arg(req, "orderid");
        MailOrder m = oid == null ? null : mailOrders.get(oid);
        if (m == null || !m.seq.equals(arg(req, "payid"))) {
            return error(AppApi.INVALID, "订单不存在");
        }
        if ("Y".equals(m.paystatus)) {
            return error(AppApi.INVALID, "订单已支付");
        }
        return m.deadline.isBefore(LocalDateTime.now()) ? error(AppApi.INVALID, "订单已超时") : m;
    }

    /** Card payment of a mailing order (XYKPayActivity with flag true), checked as SyncPay checks a card. */
    private Object syncPayMi(Req req) throws Exception {
        Object r = payable(req);
        if (!(r instanceof MailOrder)) {
            return r;
        }
        MailOrder m = (MailOrder) r;
        boolean gateway = false;
        JsonObject gateways = (JsonObject) routes.get("GetPayGw").handle(req);
        for (JsonElement e : gateways.getAsJsonArray("gw")) {
            JsonObject g = e.getAsJsonObject();
            gateway |= "4".equals(str(g, "gatewaytype")) && str(g, "gatewayno").equals(arg(req, "paygw"));
        }
        if (!gateway) {
            return error(AppApi.INVALID, "请选择支付银行");
        }
        String info = arg(req, "cardinfo");
        String[] c = info == null ? new String[0] : info.split("\\|", -1);
        if (c.length != 8) {
            return missing("银行卡信息");
        }
        if (!c[0].matches("[0-9]{13,19}")) {
            return error(AppApi.INVALID, "银行卡号错误");
        }
        if (blank(c[1])) {
            return missing("证件号码");
        }
        int month = c[2].matches("[0-9]{4}") ? Integer.parseInt(c[2].substring(2)) : 0;
        if (month < 1 || month > 12
                || !LocalDate.of(2000 + Integer.parseInt(c[2].substring(0, 2)), month, 1).plusMonths(1).isAfter(LocalDate.now())) {
            return error(AppApi.INVALID, "信用卡有效期错误");
        }
        if (!c[3].matches(AppApi.PHONE)) {
            return error(AppApi.INVALID, "手机号码格式错误");
        }
        if (blank(c[6])) {
            return missing("持卡人姓名");
        }
        if (!c[7].matches("[0-9]{3}")) {
            return error(AppApi.INVALID, "CVV码错误");
        }
        m.paystatus = "Y";
        JsonObject o = new JsonObject();
        o.addProperty("orderid", m.oid);
        o.addProperty("payid", m.seq);
        return o;
    }

    private Object getPayAliAppMi(Req req) {
        Object r = payable(req);
        if (!(r instanceof MailOrder)) {
            return r;
        }
        MailOrder m = (MailOrder) r;
        JsonObject o = new JsonObject();
        o.addProperty("body", alipayBody(m.seq, m.price, "行程单邮寄" + m.oid));
        return o;
    }

    /** The order string handed to the Alipay SDK. */
    static String alipayBody(String tradeNo, int price, String subject) {
        // The string follows the legacy Alipay mobile.securitypay.pay order format, but unlike
        // what the Alipay SDK takes, it has no sign or sign_type parameter; the SDK expects those
        // appended after these fields are RSA-signed. In this stub the partner and seller_id are
        // fixed literals, and only the trade number, subject and price vary.
        return "partner=\"2088000000000000\"&seller_id=\"pay@airline.example\"&out_trade_no=\"" + tradeNo
                + "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + price + ".00\""
                + "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
    }

    // ---- M complaints web service ----

    private Object msg(Req req) {
        String kind = arg(req, "msg");
        List<JsonObject> list = kind == null ? null : seed.dictionaries.get(kind);
        if (list == null) {
            return error(AppApi.INVALID, "不支持的字典");
        }
        JsonObject o = new JsonObject();
        JsonArray a = new JsonArray();
        for (JsonObject e : list) {
            a.add(e.deepCopy());
        }
        o.add("MSG", a);
        return o;
    }

    /** complaintinfo / adviceinfo / praiseinfo: multipart with the form as JSON in "json"; answers "0". */
    private Object feedbackUpload(Req req) {
        String type = req.exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> fields = new LinkedHashMap<>();
        List<String> files = new ArrayList<>();
        if (type != null && type.contains("boundary=")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
            for (String part : req.body.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) {
                    continue;
                }
                String headers = part.substring(0, head);
                String value = part.substring(head + 4);
                if (value.endsWith("\r\n")) {
                    value = value.substring(0, value.length() - 2);
                }
                java.util.regex.Matcher n = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (!n.find()) {
                    continue;
                }
                java.util.regex.Matcher f = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (f.find()) {
                    files.add(f.group(1));
                } else {
                    fields.put(n.group(1), value);
                }
            }
        }
        JsonObject form;
        try {
            form = new JsonParser().parse(fields.get("json") == null ? "" : fields.get("json")).getAsJsonObject();
        } catch (Exception e) {
            return text("请填写反馈内容");
        }
        if (blank(str(form, "Message"))) {
            return text("请填写反馈内容");
        }
        if (blank(str(form, "CName"))) {
            return text("请填写姓名");
        }
        if (blank(str(form, "PhoneNo")) || !str(form, "PhoneNo").matches(AppApi.PHONE)) {
            return text("请填写正确的手机号码");
        }
        JsonObject f = form.deepCopy();
        f.addProperty("seqno", String.valueOf(store.feedback.size() + 1));
        f.addProperty("kind", req.name());
        JsonArray names = new JsonArray();
        for (String file : files) {
            names.add(file);
        }
        f.add("files", names);
        store.feedback.add(f);
        return text("0");
    }

    private static BookingServer.Reply text(String s) {
        return new BookingServer.Reply(200, "text/plain;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    // ---- N chat robot ----

    private Object ask(Req req) {
        String q = req.param("question");
        String user = req.param("userId") == null ? "" : req.param("userId");
        String answer;
        if (blank(q)) {
            answer = seed.robotGreeting;
        } else {
            q = q.trim();
            Answer found = null;
            List<Answer> last = offered.get(user);
            if (q.matches("^[0-9]+$") && last != null) {
                int n = Integer.parseInt(q);
                if (n >= 1 && n <= last.size()) {
                    found = last.get(n - 1);
                }
            }
            for (Answer a : seed.robot) {
                if (found == null && (q.equals(a.question) || keywordIn(q, a))) {
                    found = a;
                }
            }
            if (found != null) {
                answer = found.answer;
            } else {
                StringBuilder sb = new StringBuilder("抱歉，没有找到“" + q + "”的答案。您可能还关注下列相关问题");
                List<Answer> list = new ArrayList<>();
                for (Answer a : seed.robot) {
                    if (list.size() < 3) {
                        list.add(a);
                        sb.append("\r\n[link submit=\"").append(list.size()).append("\"]").append(list.size())
                                .append(".").append(a.question).append("[/link]");
                    }
                }
                offered.put(user, list);
                answer = sb.toString();
            }
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Response><Type>text</Type><Content>"
                + answer.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</Content></Response>\n";
        return new BookingServer.Reply(200, "text/xml;charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static boolean keywordIn(String q, Answer a) {
        for (String k : a.keywords) {
            if (q.contains(k)) {
                return true;
            }
        }
        return false;
    }

    // ---- O epidemic health card ----

    private Object epidemic(Req req) {
        boolean declare = req.path.contains("/ncov/");
        if (!declare && !req.path.contains("/fltSeg/")) {
            return BookingServer.Reply.notFound();
        }
        String idno = arg(req, "creditCard");
        String fltno = arg(req, "fltNum");
        LocalDate date = date(arg(req, "deptDate"));
        JsonObject o = new JsonObject();
        if (blank(idno) || blank(fltno) || date == null) {
            o.addProperty("status", "400");
            o.addProperty("msg", blank(idno) ? "证件号不能为空" : blank(fltno) ? "航班号不能为空" : "出发日期格式错误");
            return o;
        }
        List<Seg> segs = new ArrayList<>();
        for (Seg s : segments()) {
            if (ticketed(s) && idno.equalsIgnoreCase(str(s.psg, "idno")) && s.day.sched.fltno.equalsIgnoreCase(fltno)
                    && s.day.date.equals(date)) {
                segs.add(s);
            }
        }
        if (segs.isEmpty()) {
            o.addProperty("status", "404");
            o.addProperty("msg", "未查询到该旅客的航班");
            return o;
        }
        String key = idno.toUpperCase() + "|" + fltno.toUpperCase() + "|" + date.format(Store.YMD);
        Seg s = segs.get(0);
        if (declare) {
            if (!s.day.route.dest.equalsIgnoreCase(arg(req, "destApt") == null ? "" : arg(req, "destApt"))) {
                o.addProperty("status", "400");
                o.addProperty("msg", "到达机场不符");
                return o;
            }
            Store.StatusEvent e = store.statusEvent(s.day);
            if (e != null && "C".equals(e.status)) {
                o.addProperty("status", "400");
                o.addProperty("msg", "航班已关闭");
                return o;
            }
            if (!declarations.contains(key)) {
                declarations.add(key);
            }
            JsonObject card = new JsonObject();
            card.addProperty("name", str(s.psg, "name"));
            card.addProperty("idType", str(s.psg, "idtype"));
            card.addProperty("idNo", str(s.psg, "idno"));
            card.addProperty("phone", str(s.psg, "mobilephone"));
            card.addProperty("flightNo", s.day.sched.fltno);
            card.addProperty("departDate", s.day.date.format(Store.DATE));
            card.addProperty("deptApt", s.day.route.ori);
            card.addProperty("destApt", s.day.route.dest);
            card.addProperty("declareNo", "HD" + date.format(Store.YMD) + (declarations.indexOf(key) + 1));
            o.addProperty("status", 200);
            o.addProperty("data", card.toString());
            o.addProperty("msg", "成功");
            return o;
        }
        JsonArray items = new JsonArray();
        Store.StatusEvent e = store.statusEvent(s.day);
        JsonObject f = new JsonObject();
        f.addProperty("flightNo", s.day.sched.fltno);
        f.addProperty("departDate", s.day.date.format(Store.DATE));
        f.addProperty("arriveDate", store.arrival(s.day).toLocalDate().format(Store.DATE));
        f.addProperty("departTime", store.departure(s.day).format(DATE_HM));
        f.addProperty("arriveTime", store.arrival(s.day).format(DATE_HM));
        f.addProperty("destApt", s.day.route.dest);
        f.addProperty("title", city(s.day.route.ori).name + "-" + city(s.day.route.dest).name);
        f.addProperty("declareUrl", req.base + "/plague/?type=Android");
        f.addProperty("status", e != null && "C".equals(e.status) ? "2" : declarations.contains(key) ? "1" : "0");
        items.add(f);
        o.addProperty("status", "200");
        o.addProperty("data", items.toString());
        o.addProperty("msg", "成功");
        return o;
    }
}
