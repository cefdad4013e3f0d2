/*
 * stubs/server: the airline backend's replacement (not the real backend).
 * Self-service add-ons on booked trips: find the trips by phone + SMS
 * code + name + ID (adoptQuery), the trip of one passenger (adoptDetail), the catalogue
 * (adoptQueryService; the seed's "services"), buying meals, baggage, insurance and seats
 * (appendBuyService, appendBuyServicesQuery, appendCommitBuyServices, appendPay), seat maps and
 * free seat changes (appendSeat, adoptSeatMap, switchSeatFw), and adding a child or infant as an
 * order of its own (adoptShopping, adoptBuyService, adoptBuySercicesQuery, AdoptCommitBuyServices).
 * Purchases live in the trip order's services[] and seats[] (paystatus N until paid) and their
 * payment in its pays[] (seqno = payid); a seat held by another passenger can't be bought.
 */
package com.garbenia.booking.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AppSelfServiceAddOns {

    private final AppSelfService self;
    private final Store store;

    AppSelfServiceAddOns(AppSelfService self) {
        this.self = self;
        this.store = self.store;
    }

    void register(Map<String, BookingServer.Handler> routes) {
        routes.put("adoptQuery", this::adoptQuery);
        routes.put("adoptDetail", this::adoptDetail);
        routes.put("adoptQueryService", this::adoptQueryService);
        routes.put("appendBuyServicesQuery", this::appendBuyServicesQuery);
        routes.put("appendBuyService", this::appendBuyService);
        routes.put("appendCommitBuyServices", this::appendCommitBuyServices);
        routes.put("appendSeat", this::seatMap);
        routes.put("adoptSeatMap", this::seatMap);
        routes.put("switchSeatFw", this::switchSeatFw);
        routes.put("appendPay", this::appendPay);
        routes.put("adoptShopping", this::adoptShopping);
        routes.put("adoptBuyService", this::adoptBuyService);
        routes.put("adoptBuySercicesQuery", this::adoptBuySercicesQuery);
        routes.put("AdoptCommitBuyServices", this::adoptCommitBuyServices);
    }

    private static String str(JsonObject o, String key) {
        return AppSelfService.str(o, key);
    }

    private static boolean blank(String s) {
        return AppSelfService.blank(s);
    }

    private static String arg(Req req, String key) {
        return AppSelfService.arg(req, key);
    }

    private static JsonObject error(String desc) {
        return AppSelfService.error(AppApi.INVALID, desc);
    }

    private JsonObject order(String orderid) {
        return orderid == null ? null : store.orders.get(orderid);
    }

    /** The passenger of the order with this name, or null. */
    private static JsonObject psg(JsonObject order, String name) {
        for (JsonElement e : order.getAsJsonArray("psgs")) {
            if (AppSelfService.nameMatches(name, e.getAsJsonObject())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject psgById(JsonObject order, String psgid) {
        for (JsonElement e : order.getAsJsonArray("psgs")) {
            if (str(e.getAsJsonObject(), "psgid").equals(psgid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The segments of the order (the passenger's, when one is given). */
    private List<AppSelfService.Seg> segs(JsonObject order, JsonObject psg) {
        List<AppSelfService.Seg> out = new ArrayList<>();
        for (AppSelfService.Seg s : self.segments()) {
            if (s.order == order && (psg == null || s.psg == psg)) {
                out.add(s);
            }
        }
        return out;
    }

    private AppSelfService.Seg seg(JsonObject order, JsonObject psg, String fltno) {
        for (AppSelfService.Seg s : segs(order, psg)) {
            if (s.day.sched.fltno.equalsIgnoreCase(fltno)) {
                return s;
            }
        }
        return null;
    }

    private static boolean departed(Store store, AppSelfService.Seg s) {
        return store.departure(s.day).isBefore(LocalDateTime.now());
    }

    // ---- catalogue ----

    private JsonObject detail(String code) {
        for (JsonObject cat : self.seed.services) {
            for (JsonElement d : cat.getAsJsonArray("detail")) {
                if (str(d.getAsJsonObject(), "code").equals(code)) {
                    return d.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject category(String code) {
        for (JsonObject cat : self.seed.services) {
            for (JsonElement d : cat.getAsJsonArray("detail")) {
                if (str(d.getAsJsonObject(), "code").equals(code)) {
                    return cat;
                }
            }
        }
        return null;
    }

    /** A flight of the order as TripOrder_Flight, with what can be bought on it. */
    private JsonObject flightWithServices(JsonObject flight) {
        JsonObject f = flight.deepCopy();
        f.addProperty("chg", "");
        f.addProperty("usestatus", "");
        JsonArray service = new JsonArray();
        for (JsonObject cat : self.seed.services) {
            service.add(cat.deepCopy());
        }
        f.add("service", service);
        return f;
    }

    // ---- trips of a passenger ----

    private Object adoptQuery(Req req) {
        String tel = arg(req, "tel");
        String name = arg(req, "psgname");
        String idno = arg(req, "idno");
        String telcode = arg(req, "telcode");
        JsonObject no = AppSelfService.required(tel, "手机号码", name, "旅客姓名", idno, "证件号码", telcode, "短信验证码");
        if (no != null) {
            return no;
        }
        if (!store.useSms(tel, telcode)) {
            return error("短信验证码错误");
        }
        JsonArray orders = new JsonArray();
        JsonObject found = null;
        for (JsonObject o : store.orders.values()) {
            JsonObject p = psg(o, name);
            if (p == null || !AppSelfService.paid(o) || !idno.equalsIgnoreCase(str(p, "idno"))) {
                continue;
            }
            List<AppSelfService.Seg> segs = segs(o, p);
            if (segs.isEmpty() || !AppSelfService.phoneOf(segs.get(0), tel) || departed(store, segs.get(segs.size() - 1))) {
                continue;
            }
            found = p;
            orders.add(listItem(o, p, segs));
            AppBookingApi.verified(store.appSession(req)).add(str(o, "orderid"));
        }
        if (found == null) {
            return error("未查询到您的行程");
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", str(found, "idno"));
        o.addProperty("tel", tel);
        o.addProperty("p", str(found, "name"));
        o.add("orders", orders);
        return o;
    }

    /** The order as an order-list item ([A.3]) for one passenger. */
    private JsonObject listItem(JsonObject o, JsonObject p, List<AppSelfService.Seg> segs) {
        JsonObject i = new JsonObject();
        StringBuilder fltnos = new StringBuilder();
        StringBuilder seats = new StringBuilder();
        for (AppSelfService.Seg s : segs) {
            fltnos.append(fltnos.length() == 0 ? "" : "\r\n").append(s.day.sched.fltno);
            String seat = self.seatOf(s);
            if (seat != null) {
                seats.append(seats.length() == 0 ? "" : ",").append(seat);
            }
        }
        JsonObject first = o.getAsJsonArray("flights").get(0).getAsJsonObject();
        JsonArray flights = o.getAsJsonArray("flights");
        int unpaid = 0;
        int paid = 0;
        for (JsonElement e : o.getAsJsonArray("pays")) {
            JsonObject pay = e.getAsJsonObject();
            if ("Y".equals(str(pay, "paystatus"))) {
                paid += pay.get("price").getAsInt();
            } else {
                unpaid += pay.get("price").getAsInt();
            }
        }
        i.addProperty("oid", str(o, "orderid"));
        i.addProperty("status", str(o, "status"));
        i.addProperty("restatus", str(p, "restatus"));
        i.addProperty("canpay", unpaid > 0 ? "Y" : "N");
        i.addProperty("memberid", str(o, "memberid"));
        i.addProperty("contact1", str(o, "contact1"));
        i.addProperty("contact_phone1", str(o, "contact_phone1"));
        i.addProperty("contact2", "");
        i.addProperty("contact_phone2", "");
        i.addProperty("date_created", str(o, "date_created"));
        i.addProperty("datecreated", str(o, "date_created"));
        i.addProperty("round", str(o, "round"));
        i.addProperty("datetravel", str(first, "fltdate"));
        i.addProperty("godate", str(first, "fltdate"));
        i.addProperty("datereturn", flights.size() > 1 ? str(flights.get(flights.size() - 1).getAsJsonObject(), "fltdate") : "");
        i.addProperty("ori", str(first, "ori"));
        i.addProperty("oricn", str(first, "oricn"));
        i.addProperty("oriapcn", str(first, "oriapcn"));
        i.addProperty("dest", str(first, "dest"));
        i.addProperty("destcn", str(first, "destcn"));
        i.addProperty("destapcn", str(first, "destapcn"));
        i.addProperty("payid", str(p, "payid"));
        i.addProperty("psgnum", "1");
        i.addProperty("psgname", str(p, "name"));
        i.addProperty("paymoney", paid);
        i.addProperty("notpaymoney", unpaid);
        i.addProperty("flightno", fltnos.toString());
        i.addProperty("seats", seats.toString());
        i.addProperty("cur", str(o, "cur"));
        i.addProperty("currency", str(o, "cur"));
        i.addProperty("tt", str(o, "round"));
        return i;
    }

    // ---- one passenger's trip ----

    /** Seconds left to pay before the deadline (0 when paid or past it). */
    private static long payTime(JsonObject pay) {
        if ("Y".equals(str(pay, "paystatus")) || str(pay, "deadline").isEmpty()) {
            return 0;
        }
        LocalDateTime deadline = LocalDateTime.parse(str(pay, "deadline"), Store.DATE_TIME);
        return Math.max(0, Duration.between(LocalDateTime.now(), deadline).getSeconds());
    }

    /** The order as TripOrder ([A.5]); only the named passenger when the name is one of its passengers. */
    private JsonObject tripOrder(JsonObject o, String psgname) {
        JsonObject p = psgname == null ? null : psg(o, psgname);
        JsonObject t = o.deepCopy();
        JsonObject first = o.getAsJsonArray("flights").get(0).getAsJsonObject();
        t.addProperty("godate", str(first, "fltdate"));
        JsonArray flights = new JsonArray();
        for (JsonElement f : o.getAsJsonArray("flights")) {
            flights.add(flightWithServices(f.getAsJsonObject()));
        }
        t.add("flights", flights);
        JsonArray psgs = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("psgs")) {
            if (p == null || e.getAsJsonObject() == p) {
                psgs.add(e.deepCopy());
            }
        }
        t.add("psgs", psgs);
        JsonArray pays = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("pays")) {
            JsonObject pay = e.getAsJsonObject().deepCopy();
            pay.addProperty("paytime", payTime(e.getAsJsonObject()));
            pays.add(pay);
        }
        t.add("pays", pays);
        for (String list : new String[]{"services", "seats"}) {
            JsonArray kept = new JsonArray();
            for (JsonElement e : o.getAsJsonArray(list)) {
                if (p == null || str(e.getAsJsonObject(), "psgid").equals(str(p, "psgid"))) {
                    kept.add(e.deepCopy());
                }
            }
            t.add(list, kept);
        }
        return t;
    }

    private Object adoptDetail(Req req) {
        JsonObject o = order(arg(req, "orderid"));
        if (o == null) {
            return error("订单不存在");
        }
        return tripOrder(o, arg(req, "psgname"));
    }

    // ---- catalogue, bought ----

    /** The request's order (orderid) and its passenger (psgname), or the error answer. */
    private Object orderPsg(Req req) {
        JsonObject o = order(arg(req, "orderid"));
        if (o == null) {
            return error("订单不存在");
        }
        JsonObject p = psg(o, arg(req, "psgname"));
        return p != null ? new JsonObject[]{o, p} : error("该订单没有此旅客");
    }

    private Object adoptQueryService(Req req) {
        Object r = orderPsg(req);
        if (!(r instanceof JsonObject[])) {
            return r;
        }
        JsonObject o = ((JsonObject[]) r)[0];
        JsonObject p = ((JsonObject[]) r)[1];
        JsonObject m = new JsonObject();
        m.addProperty("orderid", str(o, "orderid"));
        m.addProperty("chnprice", String.valueOf(self.seed.nameChangeFee));
        JsonArray psgs = new JsonArray();
        psgs.add(p.deepCopy());
        m.add("psgs", psgs);
        JsonArray flights = new JsonArray();
        for (AppSelfService.Seg s : segs(o, p)) {
            if (!departed(store, s)) {
                flights.add(flightWithServices(s.flight));
            }
        }
        m.add("flights", flights);
        return m;
    }

    private Object appendBuyServicesQuery(Req req) {
        Object r = orderPsg(req);
        if (!(r instanceof JsonObject[])) {
            return r;
        }
        JsonObject o = ((JsonObject[]) r)[0];
        JsonObject p = ((JsonObject[]) r)[1];
        JsonObject m = new JsonObject();
        m.addProperty("orderid", str(o, "orderid"));
        JsonArray list = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("services")) {
            if (str(e.getAsJsonObject(), "psgid").equals(str(p, "psgid"))) {
                list.add(e.deepCopy());
            }
        }
        m.add("services", list);
        return m;
    }

    // ---- basket ----

    /** Puts the services of a JSON list into the order for its passengers (replacing an unpaid choice); an error, or null when done. */
    private JsonObject addServices(JsonObject o, JsonArray services, JsonObject defaultPsg) {
        List<JsonObject> added = new ArrayList<>();
        for (JsonElement e : services) {
            JsonObject c = e.getAsJsonObject();
            JsonObject d = detail(str(c, "code"));
            if (d == null) {
                return error("服务不存在：" + str(c, "code"));
            }
            JsonObject p = blank(str(c, "psgid")) ? defaultPsg : psgById(o, str(c, "psgid"));
            if (p == null) {
                return error("该订单没有此旅客");
            }
            AppSelfService.Seg s = seg(o, p, str(c, "flightno"));
            if (s == null || departed(store, s)) {
                return error("航班不可购买服务：" + str(c, "flightno"));
            }
            int amount;
            try {
                amount = Integer.parseInt(str(c, "value").isEmpty() ? "1" : str(c, "value"));
            } catch (NumberFormatException ex) {
                return error("数量错误");
            }
            int max = Integer.parseInt(str(d, "maxamount"));
            int had = 0;
            for (JsonElement b : o.getAsJsonArray("services")) {
                JsonObject x = b.getAsJsonObject();
                if (str(x, "code").equals(str(d, "code")) && str(x, "psgid").equals(str(p, "psgid"))
                        && str(x, "fltno").equalsIgnoreCase(s.day.sched.fltno) && !"N".equals(str(x, "paystatus"))) {
                    had += x.get("amount").getAsInt();
                }
            }
            if (amount < 1 || amount + had > max) {
                return error(str(d, "name") + "每位旅客每航段最多购买" + max + "份");
            }
            if ("ACCDELAYINS".equals(str(d, "code")) && (blank(str(c, "bank")) || blank(str(c, "bankno")) || blank(str(c, "bankp")))) {
                return error("请填写延误险理赔账户");
            }
            JsonObject cat = category(str(d, "code"));
            int unit = Integer.parseInt(str(d, "price"));
            JsonObject b = new JsonObject();
            b.addProperty("psgid", str(p, "psgid"));
            b.addProperty("psgname", str(p, "name"));
            b.addProperty("fltno", s.day.sched.fltno);
            b.addProperty("code", str(d, "code"));
            b.addProperty("name", str(d, "name"));
            b.addProperty("desc", str(d, "desc"));
            b.addProperty("type", str(cat, "code"));
            b.addProperty("typename", str(cat, "name"));
            b.addProperty("saleprice", String.valueOf(unit));
            b.addProperty("amount", amount);
            b.addProperty("price", unit * amount);
            b.addProperty("fee", "0");
            b.addProperty("payid", "");
            b.addProperty("paystatus", "N");
            b.addProperty("policyno", "");
            added.add(b);
            if (!blank(str(c, "bank"))) {
                p.addProperty("bank", str(c, "bank"));
                p.addProperty("bankno", str(c, "bankno"));
                p.addProperty("bankp", str(c, "bankp"));
            }
        }
        for (JsonObject b : added) {
            JsonArray all = o.getAsJsonArray("services");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject x = all.get(i).getAsJsonObject();
                if ("N".equals(str(x, "paystatus")) && str(x, "code").equals(str(b, "code"))
                        && str(x, "psgid").equals(str(b, "psgid")) && str(x, "fltno").equals(str(b, "fltno"))) {
                    all.remove(i);
                }
            }
            all.add(b);
        }
        return null;
    }

    /** Puts the chosen seats into the order (replacing an unpaid choice); an error, or null when done. */
    private JsonObject addSeats(JsonObject o, JsonArray seats) {
        List<JsonObject> added = new ArrayList<>();
        List<String> chosen = new ArrayList<>();
        for (JsonElement e : seats) {
            JsonObject c = e.getAsJsonObject();
            JsonObject p = blank(str(c, "psgid")) ? psg(o, str(c, "psgname")) : psgById(o, str(c, "psgid"));
            if (p == null) {
                return error("该订单没有此旅客");
            }
            AppSelfService.Seg s = seg(o, p, str(c, "fltno"));
            if (s == null || departed(store, s)) {
                return error("航班不可选座：" + str(c, "fltno"));
            }
            String sn = str(c, "seatno").trim().toUpperCase();
            if (!self.seatExists(sn)) {
                return error("座位号错误：" + sn);
            }
            AppSelfServiceCheckIn.CheckIn ci = self.checkIns.get(s.pid);
            if (ci != null && ("C".equals(ci.es) || "F".equals(ci.es))) {
                return error("已办理值机，不能选座");
            }
            JsonObject had = AppSelfService.seatEntry(s);
            if (had != null && !"N".equals(str(had, "paystatus"))) {
                return error("已选座位，请使用更换座位");
            }
            String key = AppSelfService.flightKey(s.day.sched.fltno, s.day.date) + sn;
            if (self.takenSeats(s.day.sched.fltno, s.day.date, s.pid).containsKey(sn) || chosen.contains(key)) {
                return error("座位" + sn + "已被占用，请重新选择");
            }
            chosen.add(key);
            int price = self.seatPrice(sn);
            JsonObject seat = new JsonObject();
            seat.addProperty("psgid", str(p, "psgid"));
            seat.addProperty("psgname", str(p, "name"));
            seat.addProperty("fltno", s.day.sched.fltno);
            seat.addProperty("fltdate", s.day.date.format(Store.YMD));
            seat.addProperty("segment", String.valueOf(s.index));
            seat.addProperty("seatno", sn);
            seat.addProperty("price", AppSelfService.priceText(price));
            seat.addProperty("fee", "0");
            seat.addProperty("payid", "");
            seat.addProperty("paystatus", "N");
            added.add(seat);
        }
        for (JsonObject seat : added) {
            JsonArray all = o.getAsJsonArray("seats");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject x = all.get(i).getAsJsonObject();
                if (str(x, "psgid").equals(str(seat, "psgid")) && str(x, "fltno").equals(str(seat, "fltno"))) {
                    all.remove(i);
                }
            }
            all.add(seat);
        }
        return null;
    }

    private Object appendBuyService(Req req) {
        JsonObject body = req.json();
        if (body == null) {
            return AppSelfService.missing("购买内容");
        }
        String orderid = !blank(str(body, "orderid")) ? str(body, "orderid") : arg(req, "orderid");
        JsonObject o = order(orderid);
        if (o == null || !AppSelfService.paid(o)) {
            return error("订单不存在或未支付");
        }
        JsonObject p = psg(o, !blank(req.param("psgname")) ? req.param("psgname") : str(body, "psgname"));
        JsonArray services = body.has("service") && body.get("service").isJsonArray() ? body.getAsJsonArray("service") : new JsonArray();
        JsonArray seats = body.has("seat") && body.get("seat").isJsonArray() ? body.getAsJsonArray("seat") : new JsonArray();
        if (services.size() == 0 && seats.size() == 0) {
            return error("请选择要购买的服务或座位");
        }
        JsonObject bad = addSeats(o, seats);
        if (bad == null) {
            bad = addServices(o, services, p);
        }
        if (bad != null) {
            return bad;
        }
        JsonObject r = new JsonObject();
        r.addProperty("orderid", orderid);
        r.addProperty("psgname", p == null ? req.param("psgname") : str(p, "name"));
        return r;
    }

    // ---- commit, pay ----

    /** Gives the order's uncommitted purchases a payment of their total; answers [payid, total] or null. */
    private Object[] commit(JsonObject o) {
        List<JsonObject> items = new ArrayList<>();
        int total = 0;
        for (String list : new String[]{"services", "seats"}) {
            for (JsonElement e : o.getAsJsonArray(list)) {
                JsonObject x = e.getAsJsonObject();
                if ("N".equals(str(x, "paystatus")) && str(x, "payid").isEmpty()) {
                    items.add(x);
                    total += (int) Double.parseDouble(str(x, "price"));
                }
            }
        }
        if (items.isEmpty()) {
            return null;
        }
        JsonArray pays = o.getAsJsonArray("pays");
        String payid = str(o, "orderid") + "-" + (pays.size() + 1);
        JsonObject pay = new JsonObject();
        pay.addProperty("seqno", payid);
        pay.addProperty("type", "SRV");
        pay.addProperty("restatus", "N");
        pay.addProperty("price", total);
        pay.addProperty("paystatus", total == 0 ? "Y" : "N");
        pay.addProperty("deadline", LocalDateTime.now().plusMinutes(30).format(Store.DATE_TIME));
        pay.addProperty("createddate", LocalDateTime.now().format(Store.DATE_TIME));
        pays.add(pay);
        for (JsonObject x : items) {
            x.addProperty("payid", payid);
            x.addProperty("paystatus", total == 0 ? "Y" : "N");
        }
        return new Object[]{payid, total};
    }

    private Object appendCommitBuyServices(Req req) {
        JsonObject o = order(arg(req, "orderid"));
        if (o == null) {
            return error("订单不存在");
        }
        Object[] c = commit(o);
        if (c == null) {
            return error("没有待提交的服务");
        }
        JsonObject r = new JsonObject();
        r.addProperty("orderid", str(o, "orderid"));
        r.addProperty("payid", (String) c[0]);
        r.addProperty("paymoney", String.valueOf(c[1]));
        return r;
    }

    private Object appendPay(Req req) {
        JsonObject o = order(arg(req, "orderid"));
        if (o == null) {
            return error("订单不存在");
        }
        for (JsonElement e : o.getAsJsonArray("pays")) {
            JsonObject pay = e.getAsJsonObject();
            if ("N".equals(str(pay, "paystatus"))) {
                if (payTime(pay) <= 0) {
                    return error("支付已超时");
                }
                JsonObject r = new JsonObject();
                r.addProperty("body", AppSelfService.alipayBody(str(pay, "seqno"), pay.get("price").getAsInt(), "增值服务" + str(o, "orderid")));
                return r;
            }
        }
        return error("没有待支付的款项");
    }

    // ---- seat maps, seat change ----

    private Object seatMap(Req req) {
        JsonObject o = order(arg(req, "orderid"));
        LocalDate date = AppSelfService.date(arg(req, "flightdate"));
        String fltno = arg(req, "flightno");
        if (o == null) {
            return error("订单不存在");
        }
        if (blank(fltno) || date == null) {
            return AppSelfService.missing(blank(fltno) ? "航班号" : "航班日期");
        }
        for (AppSelfService.Seg s : segs(o, null)) {
            if (s.day.sched.fltno.equalsIgnoreCase(fltno) && s.day.date.equals(date)) {
                return self.seatMapA4(s.day.sched.fltno, date);
            }
        }
        return error("订单中没有该航班");
    }

    private Object switchSeatFw(Req req) {
        String psgid = arg(req, "psgId");
        String fltno = arg(req, "fltNo");
        String sn = arg(req, "seatNo") == null ? "" : arg(req, "seatNo").toUpperCase();
        JsonObject o = psgid == null ? null : order(psgid.replaceAll("P[0-9]+$", ""));
        JsonObject p = o == null ? null : psgById(o, psgid);
        AppSelfService.Seg s = p == null || blank(fltno) ? null : seg(o, p, fltno);
        if (s == null) {
            return error("未查询到该旅客的航班");
        }
        JsonObject seat = AppSelfService.seatEntry(s);
        if (seat == null || !"Y".equals(str(seat, "paystatus"))) {
            return error("该旅客尚未选座");
        }
        if (!self.seatExists(sn)) {
            return error("座位号错误：" + sn);
        }
        AppSelfServiceCheckIn.CheckIn ci = self.checkIns.get(s.pid);
        if (ci != null && ("C".equals(ci.es) || "F".equals(ci.es))) {
            return error("已办理值机，不能更换座位");
        }
        if (self.takenSeats(s.day.sched.fltno, s.day.date, s.pid).containsKey(sn)) {
            return error("座位" + sn + "已被占用，请重新选择");
        }
        if (!AppSelfService.priceText(self.seatPrice(sn)).equals(str(seat, "price"))) {
            return error("变更座位只能选择同等价格的座位");
        }
        seat.addProperty("seatno", sn);
        JsonObject r = new JsonObject();
        r.addProperty("psgid", psgid);
        r.addProperty("fltno", s.day.sched.fltno);
        r.addProperty("seatno", sn);
        return r;
    }

    // ---- adding a child or infant ----

    /** The adult's trip and its fares per passenger type ([A.8]). */
    private JsonObject childModel(JsonObject o) {
        int adt = 0;
        int tax = 0;
        int yq = 0;
        JsonArray flights = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("flights")) {
            JsonObject f = e.getAsJsonObject();
            Store.FlightDay d = store.flight(str(f, "fltno"), LocalDate.parse(str(f, "fltdate"), Store.YMD));
            adt += store.fare(d, str(f, "productcode"));
            tax += d.sched.tax;
            yq += d.sched.yq;
            flights.add(flightWithServices(f));
        }
        JsonObject first = o.getAsJsonArray("flights").get(0).getAsJsonObject();
        JsonObject m = new JsonObject();
        m.addProperty("orderid", str(o, "orderid"));
        for (String k : new String[]{"ori", "oricn", "oriapcn", "dest", "destcn", "destapcn"}) {
            m.addProperty(k, str(first, k));
        }
        m.addProperty("godate", str(first, "fltdate"));
        m.addProperty("round", str(o, "round"));
        int[] p = fares("ADT", adt, tax, yq);
        m.addProperty("adtprice", String.valueOf(p[0]));
        m.addProperty("adttax", String.valueOf(p[1]));
        m.addProperty("adtyq", String.valueOf(p[2]));
        m.addProperty("adtcn", String.valueOf(p[1]));
        p = fares("CHD", adt, tax, yq);
        m.addProperty("chdprice", String.valueOf(p[0]));
        m.addProperty("chdtax", String.valueOf(p[1]));
        m.addProperty("chdyq", String.valueOf(p[2]));
        m.addProperty("chdcn", String.valueOf(p[1]));
        p = fares("INF", adt, tax, yq);
        m.addProperty("infprice", String.valueOf(p[0]));
        m.addProperty("inftax", String.valueOf(p[1]));
        m.addProperty("infyq", String.valueOf(p[2]));
        m.addProperty("infcn", String.valueOf(p[1]));
        m.add("flights", flights);
        return m;
    }

    /** Fare, tax and fuel surcharge of a passenger type: a child pays half and no tax, an infant a tenth. */
    private static int[] fares(String type, int adt, int tax, int yq) {
        if ("CHD".equals(type)) {
            return new int[]{adt / 2 / 10 * 10, 0, yq / 2 / 10 * 10};
        }
        if ("INF".equals(type)) {
            return new int[]{adt / 10 / 10 * 10, 0, 0};
        }
        return new int[]{adt, tax, yq};
    }

    private JsonObject adultOrder(Req req) {
        JsonObject o = order(arg(req, "orderid"));
        return o != null && AppSelfService.paid(o) && psg(o, arg(req, "psgname")) != null ? o : null;
    }

    private Object adoptShopping(Req req) {
        JsonObject o = adultOrder(req);
        if (o == null) {
            return error("未查询到该旅客的订单");
        }
        return childModel(o);
    }

    private Object adoptBuyService(Req req) {
        JsonObject body = req.json();
        if (body == null) {
            return AppSelfService.missing("儿童信息");
        }
        if (body.has("seat") && body.get("seat").isJsonArray()) {
            JsonObject child = order(!blank(str(body, "orderid")) ? str(body, "orderid") : arg(req, "orderid"));
            if (child == null || !child.has("parentorder")) {
                return error("订单不存在");
            }
            JsonObject bad = addSeats(child, body.getAsJsonArray("seat"));
            if (bad != null) {
                return bad;
            }
            JsonObject r = new JsonObject();
            r.addProperty("orderid", str(child, "orderid"));
            return r;
        }
        JsonObject o = adultOrder(req);
        if (o == null) {
            return error("未查询到该旅客的订单");
        }
        JsonObject adult = psg(o, arg(req, "psgname"));
        if (!"ADT".equals(str(adult, "psgtype"))) {
            return error("只能为成人旅客添加儿童或婴儿");
        }
        JsonObject c = null;
        if (body.has("psg") && body.get("psg").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("psg")) {
                if (e.isJsonObject() && ("CHD".equals(str(e.getAsJsonObject(), "psgtype")) || "INF".equals(str(e.getAsJsonObject(), "psgtype")))) {
                    c = e.getAsJsonObject();
                }
            }
        }
        if (c == null) {
            return AppSelfService.missing("儿童信息");
        }
        String type = str(c, "psgtype");
        if (blank(str(c, "name"))) {
            return AppSelfService.missing("儿童姓名");
        }
        if (blank(str(c, "idno"))) {
            return AppSelfService.missing("证件号码");
        }
        LocalDate birthday = AppSelfService.date(str(c, "birthday"));
        if (birthday == null) {
            return AppSelfService.missing("出生日期");
        }
        LocalDate flightDate = LocalDate.parse(str(o.getAsJsonArray("flights").get(0).getAsJsonObject(), "fltdate"), Store.YMD);
        boolean infant = birthday.plusYears(2).isAfter(flightDate) && !birthday.plusDays(14).isAfter(flightDate);
        boolean child = !birthday.plusYears(2).isAfter(flightDate) && birthday.plusYears(12).isAfter(flightDate);
        if ("INF".equals(type) ? !infant : !child) {
            return error("INF".equals(type) ? "婴儿须为出生14天至2周岁" : "儿童须为2周岁至12周岁");
        }
        for (JsonObject x : store.orders.values()) {
            if (str(o, "orderid").equals(str(x, "parentorder")) && !"A".equals(str(x, "status"))
                    && psg(x, str(c, "name")) != null) {
                return error("该儿童已添加到此行程");
            }
        }
        JsonObject m = childModel(o);
        String id = store.newOrderId();
        JsonObject n = new JsonObject();
        n.addProperty("orderid", id);
        n.addProperty("parentorder", str(o, "orderid"));
        n.addProperty("memberid", str(o, "memberid"));
        n.addProperty("status", "1");
        n.addProperty("cur", str(o, "cur"));
        n.addProperty("round", str(o, "round"));
        n.addProperty("date_created", LocalDateTime.now().format(Store.YMD));
        for (String k : new String[]{"contact1", "contact_phone1", "ori", "oricn", "dest", "destcn", "isinternational"}) {
            n.addProperty(k, str(o, k));
        }
        n.add("flights", o.getAsJsonArray("flights").deepCopy());
        String t = "INF".equals(type) ? "inf" : "chd";
        JsonObject q = new JsonObject();
        for (String k : new String[]{"name", "psgtype", "idtype", "idno", "birthday", "sex", "firstname", "lastname",
                "mobilephone", "email", "pie", "issuecountry", "nationlity"}) {
            q.addProperty(k, str(c, k));
        }
        q.addProperty("psgid", id + "P1");
        q.addProperty("partner", str(adult, "name"));
        q.addProperty("price", Integer.parseInt(str(m, t + "price")));
        q.addProperty("tax", Integer.parseInt(str(m, t + "tax")));
        q.addProperty("yq", Integer.parseInt(str(m, t + "yq")));
        q.addProperty("cn", Integer.parseInt(str(m, t + "cn")));
        q.addProperty("restatus", "N");
        q.addProperty("payid", id + "-1");
        q.addProperty("ticketno", "");
        JsonArray psgs = new JsonArray();
        psgs.add(q);
        n.add("psgs", psgs);
        n.add("services", new JsonArray());
        n.add("seats", new JsonArray());
        n.add("pays", new JsonArray());
        store.orders.put(id, n);
        if (c.has("service") && c.get("service").isJsonArray()) {
            JsonObject bad = addServices(n, c.getAsJsonArray("service"), q);
            if (bad != null) {
                store.orders.remove(id);
                return bad;
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("orderid", id);
        r.addProperty("psgname", str(adult, "name"));
        r.addProperty("childname", str(q, "name"));
        r.addProperty("price", q.get("price").getAsInt() + q.get("tax").getAsInt() + q.get("yq").getAsInt());
        return r;
    }

    private Object adoptBuySercicesQuery(Req req) {
        JsonObject n = order(arg(req, "orderid"));
        if (n == null || !n.has("parentorder")) {
            return error("订单不存在");
        }
        JsonObject m = childModel(store.orders.get(str(n, "parentorder")));
        m.addProperty("orderid", str(n, "orderid"));
        for (String k : new String[]{"contact1", "contact_phone1", "date_created", "memberid", "status"}) {
            m.addProperty(k, str(n, k));
        }
        m.add("psgs", n.getAsJsonArray("psgs").deepCopy());
        m.add("services", n.getAsJsonArray("services").deepCopy());
        return m;
    }

    private Object adoptCommitBuyServices(Req req) {
        JsonObject n = order(arg(req, "orderid"));
        if (n == null || !n.has("parentorder")) {
            return error("订单不存在");
        }
        if (!"1".equals(str(n, "status")) || n.getAsJsonArray("pays").size() > 0) {
            return error("订单已提交");
        }
        JsonObject q = n.getAsJsonArray("psgs").get(0).getAsJsonObject();
        int ticket = q.get("price").getAsInt() + q.get("tax").getAsInt() + q.get("yq").getAsInt();
        Object[] c = commit(n);
        JsonObject pay = c == null ? new JsonObject() : n.getAsJsonArray("pays").get(0).getAsJsonObject();
        String payid = str(n, "orderid") + "-1";
        int total = ticket + (c == null ? 0 : (Integer) c[1]);
        pay.addProperty("seqno", payid);
        pay.addProperty("type", "TKT");
        pay.addProperty("restatus", "N");
        pay.addProperty("price", total);
        pay.addProperty("paystatus", "N");
        pay.addProperty("deadline", LocalDateTime.now().plusMinutes(30).format(Store.DATE_TIME));
        pay.addProperty("createddate", LocalDateTime.now().format(Store.DATE_TIME));
        if (c == null) {
            n.getAsJsonArray("pays").add(pay);
        }
        for (String list : new String[]{"services", "seats"}) {
            for (JsonElement e : n.getAsJsonArray(list)) {
                e.getAsJsonObject().addProperty("payid", payid);
                e.getAsJsonObject().addProperty("paystatus", "N");
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("oid", str(n, "orderid"));
        r.addProperty("orderid", str(n, "orderid"));
        r.addProperty("payid", payid);
        r.addProperty("paymoney", String.valueOf(total));
        return r;
    }
}
