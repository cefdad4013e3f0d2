/*
 * stubs/server: the airline backend's replacement (not the real backend).
 * Its state, all in memory: the seeded reference data (airports, routes and their daily flights
 * with fares, documents, tiles, banners) loaded from booking-server-data.json, and what changes
 * as the app calls: emp sessions (sessionKey), servlet sessions (JSESSIONID), members, login
 * tickets, SMS codes, captchas and orders.
 */
package com.garbenia.booking.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {

    public static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    public static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // ---- seed data, as the data file spells it ----

    public static class Data {
        Release release;
        List<City> cities;
        int weekendRise;
        List<Route> routes;
        List<StatusEvent> flightStatus;
        List<Pair> lowPrice;
        List<Pair> recommend;
        Map<String, Agreement> agreements;
        List<ServiceTile> services;
        Map<String, List<Ad>> ads;
        List<SearchItem> search;
        List<Level> levels;
        int signGrowth;
        int signPoints;
        List<Member> members;
        List<SeedOrder> orders;
    }

    public static class Release {
        String version;
        String minVersion;
        String apk;
        String note;
    }

    public static class City {
        String code;
        String cityCode;
        String name;
        String airport;
        String spell;
        String initial;
        String country;
        boolean inter;
        int hot;
        String type;
        String airlineType;
    }

    public static class Route {
        String ori;
        String dest;
        List<Sched> flights;
    }

    public static class Sched {
        String fltno;
        String dep;
        String arr;
        String aircraft;
        int fare01;
        int fare02;
        int fare03;
        int tax;
        int yq;
    }

    public static class StatusEvent {
        String fltno;
        int day;
        String status;
        int delay;
    }

    public static class Pair {
        String ori;
        String dest;
        int order;
        String img;
    }

    public static class Agreement {
        String title;
        String body;
    }

    public static class ServiceTile {
        long id;
        int serverType;
        String serverName;
        String mainName;
        String icon;
    }

    public static class Ad {
        String img;
        String gotoType;
        String gotoUrl;
        String keywords;
    }

    public static class SearchItem {
        String matchItem;
        List<String> keywords;
        String gotoType;
        String url;
    }

    public static class Level {
        int min;
        String name;
    }

    public static class Third {
        String type;
        String value;
        String nickName;
        String headUrl;
    }

    public static class Member {
        String memberId;
        String uid;
        String phone;
        String password;
        String email;
        String name;
        String nickName;
        String lastname;
        String firstname;
        String title;
        String gender;
        String birthdate;
        String realNameState;
        int growth;
        int points;
        String balance;
        boolean wallet;
        String headUrl;
        List<Third> third = new ArrayList<>();
        List<JsonObject> identity = new ArrayList<>();
        List<JsonObject> binding = new ArrayList<>();
        JsonObject card;
        List<JsonObject> contacts = new ArrayList<>();
        transient Set<LocalDate> signDays = new HashSet<>();
        transient int nextContactSeq = 1;
    }

    public static class SeedOrder {
        String orderid;
        String memberId;
        String status;
        int createdDay;
        String fare;
        String contact;
        String contactPhone;
        List<Leg> legs;
        List<JsonObject> psgs;
    }

    public static class Leg {
        String fltno;
        int day;
    }

    // ---- live state ----

    /** A session of the emp API, keyed by the sessionKey that touch issues. */
    public static class EmpSession {
        String sessionKey;
        String safeKey;
        String memberId;
        String ssoKey;
    }

    /** A session of the /app servlets, keyed by the JSESSIONID cookie. */
    public static class AppSession {
        String id;
        String memberId;
        final Map<String, String> captchas = new LinkedHashMap<>();
        final Map<String, Object> attrs = new LinkedHashMap<>();
    }

    /** One scheduled flight on one date. */
    public static class FlightDay {
        Route route;
        Sched sched;
        LocalDate date;
    }

    final Data data;
    final Map<String, City> citiesByCode = new LinkedHashMap<>();
    final Map<String, Member> members = new LinkedHashMap<>();
    final Map<String, EmpSession> empSessions = new LinkedHashMap<>();
    final Map<String, AppSession> appSessions = new LinkedHashMap<>();
    /** Login tickets (tck of the servlet Login, ssoKey of the emp logins) to member ids. */
    final Map<String, String> tickets = new LinkedHashMap<>();
    /** The last SMS code issued per phone number. */
    final Map<String, String> smsCodes = new LinkedHashMap<>();
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    /** Draft orders by id: opened by GetFlight, moved into the orders by CommitOrder (AppBookingApi). */
    final Map<String, JsonObject> drafts = new LinkedHashMap<>();
    final List<JsonObject> feedback = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int memberSeq;
    private int orderSeq;

    Store() {
        Reader r = new InputStreamReader(Store.class.getResourceAsStream("/booking-server-data.json"), StandardCharsets.UTF_8);
        data = new Gson().fromJson(r, Data.class);
        for (City c : data.cities) {
            citiesByCode.put(c.code, c);
        }
        for (Member m : data.members) {
            members.put(m.memberId, m);
            m.signDays = new HashSet<>();
            m.nextContactSeq = 1;
            for (JsonObject c : m.contacts) {
                c.addProperty("seqno", String.valueOf(m.nextContactSeq++));
                c.addProperty("memberid", m.memberId);
            }
        }
        memberSeq = members.size();
        for (SeedOrder s : data.orders) {
            orders.put(s.orderid, buildOrder(s));
        }
        orderSeq = orders.size();
    }

    // ---- ids and codes ----

    String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    String captchaText() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /** Issues a new SMS code for the phone; it replaces any earlier one. */
    String issueSms(String phone) {
        String code = digits(6);
        smsCodes.put(phone, code);
        return code;
    }

    /** Checks and, when right, uses up the SMS code of the phone. */
    boolean useSms(String phone, String code) {
        if (phone == null || code == null || !code.equals(smsCodes.get(phone))) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    String issueTicket(String memberId) {
        String t = token();
        tickets.put(t, memberId);
        return t;
    }

    // ---- sessions ----

    EmpSession empSession(String key) {
        return key == null ? null : empSessions.get(key);
    }

    EmpSession newEmpSession() {
        EmpSession s = new EmpSession();
        s.sessionKey = token();
        s.safeKey = token().substring(0, 16);
        empSessions.put(s.sessionKey, s);
        return s;
    }

    /** The servlet session a request belongs to: the first known JSESSIONID it sends, or a new one. */
    AppSession appSession(Req req) {
        for (String id : req.cookies("JSESSIONID")) {
            AppSession s = appSessions.get(id);
            if (s != null) {
                return s;
            }
        }
        AppSession s = new AppSession();
        s.id = token().toUpperCase();
        appSessions.put(s.id, s);
        req.setCookie("JSESSIONID=" + s.id + "; Path=/");
        return s;
    }

    // ---- members ----

    Member member(String memberId) {
        return memberId == null ? null : members.get(memberId);
    }

    /** The member whose user id, phone or e-mail is the given login name. */
    Member memberByLogin(String login) {
        if (login == null) {
            return null;
        }
        for (Member m : members.values()) {
            if (login.equalsIgnoreCase(m.uid) || login.equals(m.phone) || login.equalsIgnoreCase(m.email)) {
                return m;
            }
        }
        return null;
    }

    Member memberByPhone(String phone) {
        for (Member m : members.values()) {
            if (phone != null && phone.equals(m.phone)) {
                return m;
            }
        }
        return null;
    }

    Member newMember() {
        Member m = new Member();
        memberSeq++;
        m.memberId = String.format("M%04d", memberSeq);
        m.realNameState = "0";
        m.balance = "0.00";
        m.headUrl = "";
        members.put(m.memberId, m);
        return m;
    }

    String levelName(Member m) {
        String name = null;
        for (Level l : data.levels) {
            if (m.growth >= l.min) {
                name = l.name;
            }
        }
        return name;
    }

    // ---- reference data ----

    City city(String code) {
        return code == null ? null : citiesByCode.get(code);
    }

    /** True when the code names the airport or its city. */
    boolean cityMatches(String airport, String code) {
        City c = city(airport);
        return code != null && (code.equalsIgnoreCase(airport) || (c != null && code.equalsIgnoreCase(c.cityCode)));
    }

    Route route(String ori, String dest) {
        for (Route r : data.routes) {
            if (r.ori.equals(ori) && r.dest.equals(dest)) {
                return r;
            }
        }
        return null;
    }

    /** The dated flight with this number on this date, or null when it doesn't fly. */
    FlightDay flight(String fltno, LocalDate date) {
        for (Route r : data.routes) {
            for (Sched s : r.flights) {
                if (s.fltno.equalsIgnoreCase(fltno)) {
                    return flightDay(r, s, date);
                }
            }
        }
        return null;
    }

    List<FlightDay> flights(Route r, LocalDate date) {
        List<FlightDay> out = new ArrayList<>();
        for (Sched s : r.flights) {
            out.add(flightDay(r, s, date));
        }
        return out;
    }

    private FlightDay flightDay(Route r, Sched s, LocalDate date) {
        FlightDay f = new FlightDay();
        f.route = r;
        f.sched = s;
        f.date = date;
        return f;
    }

    /** The fare of a product ("01", "02", "03") on the flight's date: Fridays and Sundays cost more. */
    int fare(FlightDay f, String product) {
        int base = "03".equals(product) ? f.sched.fare03 : "02".equals(product) ? f.sched.fare02 : f.sched.fare01;
        switch (f.date.getDayOfWeek()) {
            case FRIDAY:
            case SUNDAY:
                return base + base * data.weekendRise / 100 / 10 * 10;
            default:
                return base;
        }
    }

    LocalDateTime departure(FlightDay f) {
        return LocalDateTime.of(f.date, LocalTime.parse(f.sched.dep));
    }

    LocalDateTime arrival(FlightDay f) {
        LocalDateTime arr = LocalDateTime.of(f.date, LocalTime.parse(f.sched.arr));
        return arr.isBefore(departure(f)) ? arr.plusDays(1) : arr;
    }

    StatusEvent statusEvent(FlightDay f) {
        for (StatusEvent e : data.flightStatus) {
            if (e.fltno.equalsIgnoreCase(f.sched.fltno) && LocalDate.now().plusDays(e.day).equals(f.date)) {
                return e;
            }
        }
        return null;
    }

    /** The cheapest first-product fare of the route over the next days, with its date; null when none flies. */
    Object[] lowest(Route r, int days) {
        int best = Integer.MAX_VALUE;
        LocalDate bestDate = null;
        for (int d = 1; d <= days; d++) {
            LocalDate date = LocalDate.now().plusDays(d);
            for (FlightDay f : flights(r, date)) {
                int p = fare(f, "01");
                if (p > 0 && p < best) {
                    best = p;
                    bestDate = date;
                }
            }
        }
        return bestDate == null ? null : new Object[]{best, bestDate};
    }

    // ---- orders ----

    String newOrderId() {
        orderSeq++;
        return String.format("O2%07d", orderSeq);
    }

    /** Builds the full order record (flights, passengers, payments) of a seeded order. */
    private JsonObject buildOrder(SeedOrder s) {
        JsonObject o = new JsonObject();
        o.addProperty("orderid", s.orderid);
        o.addProperty("memberid", s.memberId);
        o.addProperty("status", s.status);
        o.addProperty("cur", "CNY");
        o.addProperty("round", s.legs.size() > 1 ? "R" : "S");
        o.addProperty("date_created", LocalDate.now().plusDays(s.createdDay).format(YMD));
        o.addProperty("contact1", s.contact);
        o.addProperty("contact_phone1", s.contactPhone);
        JsonArray flights = new JsonArray();
        int price = 0;
        int tax = 0;
        int yq = 0;
        for (Leg leg : s.legs) {
            FlightDay f = flight(leg.fltno, LocalDate.now().plusDays(leg.day));
            flights.add(flightJson(f, s.fare));
            price += fare(f, s.fare);
            tax += f.sched.tax;
            yq += f.sched.yq;
        }
        JsonObject first = flights.get(0).getAsJsonObject();
        o.addProperty("ori", first.get("ori").getAsString());
        o.addProperty("oricn", first.get("oricn").getAsString());
        o.addProperty("dest", first.get("dest").getAsString());
        o.addProperty("destcn", first.get("destcn").getAsString());
        o.addProperty("isinternational", city(first.get("dest").getAsString()).inter ? "I" : "D");
        o.add("flights", flights);
        JsonArray psgs = new JsonArray();
        int n = 0;
        for (JsonObject p : s.psgs) {
            JsonObject q = p.deepCopy();
            n++;
            q.addProperty("psgid", s.orderid + "P" + n);
            q.addProperty("price", price);
            q.addProperty("tax", tax);
            q.addProperty("yq", yq);
            q.addProperty("cn", tax);
            q.addProperty("restatus", "N");
            q.addProperty("payid", s.orderid + "-1");
            if (!q.has("ticketno")) {
                q.addProperty("ticketno", "");
            }
            psgs.add(q);
        }
        o.add("psgs", psgs);
        JsonArray pays = new JsonArray();
        JsonObject pay = new JsonObject();
        pay.addProperty("seqno", s.orderid + "-1");
        pay.addProperty("price", (price + tax + yq) * s.psgs.size());
        pay.addProperty("paystatus", "1".equals(s.status) ? "N" : "Y");
        pay.addProperty("deadline", LocalDateTime.now().plusMinutes(30).format(DATE_TIME));
        pays.add(pay);
        o.add("pays", pays);
        o.add("services", new JsonArray());
        o.add("seats", new JsonArray());
        return o;
    }

    /** A flight of an order or a search ([A.1] flights item). */
    JsonObject flightJson(FlightDay f, String product) {
        City ori = city(f.route.ori);
        City dest = city(f.route.dest);
        JsonObject j = new JsonObject();
        j.addProperty("fltno", f.sched.fltno);
        j.addProperty("fltdate", f.date.format(YMD));
        j.addProperty("oritime", f.sched.dep);
        j.addProperty("desttime", f.sched.arr);
        j.addProperty("ori", ori.code);
        j.addProperty("oricn", ori.name);
        j.addProperty("oriapcn", ori.airport);
        j.addProperty("dest", dest.code);
        j.addProperty("destcn", dest.name);
        j.addProperty("destapcn", dest.airport);
        j.addProperty("aircrafttype", f.sched.aircraft);
        j.addProperty("productcode", product);
        return j;
    }

    /** Adds an order of another seed list (the self-service trips of AppSelfService) to the orders. */
    JsonObject addSeedOrder(SeedOrder s) {
        JsonObject o = buildOrder(s);
        orders.put(s.orderid, o);
        return o;
    }

    List<JsonObject> ordersOf(String memberId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : orders.values()) {
            if (memberId.equals(o.get("memberid").getAsString())) {
                out.add(o);
            }
        }
        return out;
    }
}
