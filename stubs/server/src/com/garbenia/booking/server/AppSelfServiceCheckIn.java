/*
 * stubs/server: the airline backend's replacement (not the real backend).
 * Online check-in: the old form paths DcsQueryPsg, DcsCheckIn,
 * DcsCancelCheckin and the phone + SMS code paths GetPsgInfoU, GetSeatsU, dcsCheckInU,
 * dcsUnCheckInU, dcsBoardCardU. GetPsgInfoU checks the SMS code of the phone (SendCheckCode
 * issues it) and remembers the passenger's segments for that phone; GetSeatsU picks the
 * segment the later calls (which send only tel and telcode) are for. A seat held by another
 * passenger (checked in, pre-selected or in the seed's held seats) can't be taken.
 */
package com.garbenia.booking.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class AppSelfServiceCheckIn {

    /** The check-in state of one passenger segment (pid). */
    static class CheckIn {
        String pid;
        /** O not checked in, C checked in, CC check-in cancelled, F boarded. */
        String es = "O";
        String sno;
        String bno;
        /** The flight and date (AppSelfService.flightKey) the boarding number counts on. */
        String flight;
    }

    /** What a phone verified by its SMS code may act on, and the segment chosen last. */
    static class Auth {
        String telcode;
        final Set<String> pids = new LinkedHashSet<>();
        String current;
    }

    private final AppSelfService self;
    private final Store store;
    private final Map<String, Auth> auths = new java.util.LinkedHashMap<>();

    AppSelfServiceCheckIn(AppSelfService self) {
        this.self = self;
        this.store = self.store;
    }

    void register(Map<String, BookingServer.Handler> routes) {
        routes.put("DcsQueryPsg", this::dcsQueryPsg);
        routes.put("DcsCheckIn", this::dcsCheckIn);
        routes.put("DcsCancelCheckin", this::dcsCancelCheckin);
        routes.put("GetPsgInfoU", this::getPsgInfoU);
        routes.put("GetSeatsU", this::getSeatsU);
        routes.put("dcsCheckInU", this::dcsCheckInU);
        routes.put("dcsUnCheckInU", this::dcsUnCheckInU);
        routes.put("dcsBoardCardU", this::dcsBoardCardU);
    }

    private static String str(JsonObject o, String key) {
        return AppSelfService.str(o, key);
    }

    private static boolean blank(String s) {
        return AppSelfService.blank(s);
    }

    private CheckIn state(String pid) {
        CheckIn c = self.checkIns.get(pid);
        if (c == null) {
            c = new CheckIn();
            c.pid = pid;
            self.checkIns.put(pid, c);
        }
        return c;
    }

    /** Segments a passenger can check in: ticketed, not yet departed. */
    private List<AppSelfService.Seg> checkable(String name, String id) {
        List<AppSelfService.Seg> out = new ArrayList<>();
        for (AppSelfService.Seg s : self.upcoming(name, null)) {
            if (id.equalsIgnoreCase(str(s.psg, "idno")) || id.equals(str(s.psg, "psgid")) || id.equals(s.pid)) {
                out.add(s);
            }
        }
        return out;
    }

    /** Checks in on the seat (or, with none, on the passenger's pre-selected seat or the first free one). */
    private Object checkIn(AppSelfService.Seg s, String seatNo) {
        CheckIn c = state(s.pid);
        if ("C".equals(c.es) || "F".equals(c.es)) {
            return AppSelfService.error(AppApi.INVALID, "该航班已办理值机");
        }
        Map<String, String> taken = self.takenSeats(s.day.sched.fltno, s.day.date, s.pid);
        String seat = blank(seatNo) ? null : seatNo.trim().toUpperCase();
        if (seat == null) {
            seat = self.seatOf(s);
        }
        if (seat == null) {
            for (int row = self.seed.seatMap.rows; row >= 1 && seat == null; row--) {
                for (char col : self.seed.seatMap.columns.toCharArray()) {
                    String sn = row + String.valueOf(col);
                    if (seat == null && !taken.containsKey(sn) && self.seatPrice(sn) == 0) {
                        seat = sn;
                    }
                }
            }
        }
        if (seat == null || !self.seatExists(seat)) {
            return AppSelfService.error(AppApi.INVALID, "座位号错误");
        }
        if (taken.containsKey(seat)) {
            return AppSelfService.error(AppApi.INVALID, "该座位已被占用，请重新选择");
        }
        c.es = "C";
        c.sno = seat;
        if (c.bno == null) {
            c.flight = AppSelfService.flightKey(s.day.sched.fltno, s.day.date);
            int n = 0;
            for (CheckIn x : self.checkIns.values()) {
                if (x.bno != null && c.flight.equals(x.flight)) {
                    n++;
                }
            }
            c.bno = String.format("%03d", n + 1);
        }
        return null;
    }

    // ---- old form paths ----

    private Object dcsQueryPsg(Req req) {
        String id = AppSelfService.arg(req, "id");
        String name = AppSelfService.arg(req, "name");
        if (blank(id)) {
            return AppSelfService.missing("证件号码");
        }
        if (blank(name)) {
            return AppSelfService.missing("旅客姓名");
        }
        List<AppSelfService.Seg> segs = checkable(name, id);
        if (segs.isEmpty()) {
            return AppSelfService.error(AppApi.INVALID, "未查询到可值机的航班");
        }
        JsonArray list = new JsonArray();
        for (AppSelfService.Seg s : segs) {
            CheckIn c = state(s.pid);
            JsonObject o = new JsonObject();
            o.addProperty("pid", s.pid);
            o.addProperty("fno", s.day.sched.fltno);
            o.addProperty("fd", s.day.date.format(Store.DATE));
            o.addProperty("org", s.day.route.ori);
            o.addProperty("orgcname", self.city(s.day.route.ori).name);
            o.addProperty("dstcname", self.city(s.day.route.dest).name);
            o.addProperty("es", c.es);
            o.addProperty("sno", "C".equals(c.es) || "F".equals(c.es) ? c.sno : "");
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("psg", list);
        return o;
    }

    private Object dcsCheckIn(Req req) {
        String pid = AppSelfService.arg(req, "pid");
        String name = AppSelfService.arg(req, "name");
        if (blank(pid)) {
            return AppSelfService.missing("航班");
        }
        AppSelfService.Seg s = self.segment(pid);
        if (s == null || !AppSelfService.ticketed(s) || !AppSelfService.nameMatches(name, s.psg)
                || !s.day.sched.fltno.equalsIgnoreCase(AppSelfService.arg(req, "fno"))) {
            return AppSelfService.error(AppApi.INVALID, "未查询到该旅客的航班");
        }
        if (store.departure(s.day).isBefore(LocalDateTime.now())) {
            return AppSelfService.error(AppApi.INVALID, "航班已起飞");
        }
        Object bad = checkIn(s, null);
        if (bad != null) {
            return bad;
        }
        JsonObject r = new JsonObject();
        r.addProperty("sno", state(pid).sno);
        JsonArray res = new JsonArray();
        res.add(r);
        JsonObject o = new JsonObject();
        o.add("res", res);
        return o;
    }

    private Object dcsCancelCheckin(Req req) {
        String pid = AppSelfService.arg(req, "pid");
        String sno = AppSelfService.arg(req, "sno");
        if (blank(pid) || blank(sno)) {
            return AppSelfService.missing(blank(pid) ? "航班" : "座位号");
        }
        CheckIn c = self.checkIns.get(pid);
        if (c == null || !"C".equals(c.es) || !sno.equalsIgnoreCase(c.sno)) {
            return AppSelfService.error(AppApi.INVALID, "该旅客未办理值机");
        }
        c.es = "CC";
        return new JsonObject();
    }

    // ---- phone + SMS code paths ----

    /** The phone's verification, when telcode is the code it was verified with. */
    private Auth auth(Req req) {
        String tel = AppSelfService.arg(req, "tel");
        String code = AppSelfService.arg(req, "telcode");
        Auth a = tel == null ? null : auths.get(tel);
        return a != null && a.telcode.equals(code) ? a : null;
    }

    private Object getPsgInfoU(Req req) {
        String tel = AppSelfService.arg(req, "tel");
        String telcode = AppSelfService.arg(req, "telcode");
        String id = AppSelfService.arg(req, "id");
        String name = AppSelfService.arg(req, "name");
        if (blank(tel)) {
            return AppSelfService.missing("手机号码");
        }
        if (blank(telcode)) {
            return AppSelfService.missing("短信验证码");
        }
        if (blank(id)) {
            return AppSelfService.missing("证件号码");
        }
        if (blank(name)) {
            return AppSelfService.missing("旅客姓名");
        }
        Auth a = auth(req);
        if (a == null) {
            if (!self.phoneCodeOk(tel, telcode)) {
                return AppSelfService.error(AppApi.INVALID, "短信验证码错误");
            }
            a = new Auth();
            a.telcode = telcode;
            auths.put(tel, a);
        }
        List<AppSelfService.Seg> segs = new ArrayList<>();
        for (AppSelfService.Seg s : checkable(name, id)) {
            if (AppSelfService.phoneOf(s, tel)) {
                segs.add(s);
            }
        }
        if (segs.isEmpty()) {
            return AppSelfService.error(AppApi.INVALID, "未查询到可值机的航班");
        }
        JsonArray list = new JsonArray();
        for (AppSelfService.Seg s : segs) {
            a.pids.add(s.pid);
            list.add(tripPsg(s));
        }
        JsonObject o = new JsonObject();
        o.add("psgs", list);
        return o;
    }

    private JsonObject tripPsg(AppSelfService.Seg s) {
        CheckIn c = state(s.pid);
        JsonObject o = new JsonObject();
        o.addProperty("pid", s.pid);
        o.addProperty("oid", str(s.order, "orderid"));
        o.addProperty("index", String.valueOf(s.index));
        o.addProperty("fno", s.day.sched.fltno);
        o.addProperty("fd", s.day.date.format(Store.DATE));
        o.addProperty("fltid", AppSelfService.flightKey(s.day.sched.fltno, s.day.date));
        o.addProperty("org", s.day.route.ori);
        o.addProperty("orgcname", self.city(s.day.route.ori).name);
        o.addProperty("dst", s.day.route.dest);
        o.addProperty("dstcname", self.city(s.day.route.dest).name);
        o.addProperty("psgname", str(s.psg, "name"));
        o.addProperty("namee", englishName(s.psg));
        o.addProperty("sex", str(s.psg, "sex"));
        o.addProperty("psgin", str(s.psg, "idno"));
        o.addProperty("psgit", str(s.psg, "idtype"));
        o.addProperty("oen", str(s.psg, "ticketno"));
        o.addProperty("product", "经济舱");
        o.addProperty("es", c.es);
        o.addProperty("sno", "C".equals(c.es) || "F".equals(c.es) ? c.sno : "");
        return o;
    }

    private static String englishName(JsonObject psg) {
        String n = str(psg, "lastname") + "/" + str(psg, "firstname");
        return n.matches("^[A-Za-z /]+$") ? n.toUpperCase() : "";
    }

    private Object getSeatsU(Req req) {
        Auth a = auth(req);
        if (a == null) {
            return AppSelfService.error(AppApi.INVALID, "请重新获取短信验证码");
        }
        String pid = AppSelfService.arg(req, "pid");
        if (blank(pid)) {
            return AppSelfService.missing("航班");
        }
        AppSelfService.Seg s = a.pids.contains(pid) ? self.segment(pid) : null;
        if (s == null) {
            return AppSelfService.error(AppApi.INVALID, "未查询到该旅客的航班");
        }
        a.current = pid;
        if (!"Y".equals(AppSelfService.arg(req, "setMap"))) {
            JsonObject o = tripPsg(s);
            return o;
        }
        Map<String, String> taken = self.takenSeats(s.day.sched.fltno, s.day.date, pid);
        AppSelfService.SeatMap m = self.seed.seatMap;
        JsonObject o = new JsonObject();
        o.addProperty("seatseq", m.columns);
        o.addProperty("seatslayout", m.layout + "X" + m.rows);
        StringBuilder exit = new StringBuilder();
        for (int r : m.exitRows) {
            exit.append(exit.length() == 0 ? "" : ",").append(r);
        }
        o.addProperty("exit", exit.toString());
        JsonArray seats = new JsonArray();
        for (int row = 1; row <= m.rows; row++) {
            for (int x = 0; x < m.columns.length(); x++) {
                String sn = row + String.valueOf(m.columns.charAt(x));
                JsonObject seat = new JsonObject();
                seat.addProperty("seaty", String.valueOf(row));
                seat.addProperty("seatx", String.valueOf(x + 1));
                seat.addProperty("seatno", sn);
                seat.addProperty("available", taken.containsKey(sn) ? "N" : "Y");
                seats.add(seat);
            }
        }
        o.add("seats", seats);
        return o;
    }

    /** The segment the phone chose last with GetSeatsU, or the error answer. */
    private Object current(Req req) {
        Auth a = auth(req);
        if (a == null) {
            return AppSelfService.error(AppApi.INVALID, "请重新获取短信验证码");
        }
        AppSelfService.Seg s = a.current == null ? null : self.segment(a.current);
        return s != null ? s : AppSelfService.error(AppApi.INVALID, "请先选择旅客");
    }

    private Object dcsCheckInU(Req req) {
        Object r = current(req);
        if (!(r instanceof AppSelfService.Seg)) {
            return r;
        }
        AppSelfService.Seg s = (AppSelfService.Seg) r;
        if (store.departure(s.day).isBefore(LocalDateTime.now())) {
            return AppSelfService.error(AppApi.INVALID, "航班已起飞");
        }
        Object bad = checkIn(s, AppSelfService.arg(req, "seatNo"));
        if (bad != null) {
            return bad;
        }
        JsonObject t = tripPsg(s);
        JsonObject o = new JsonObject();
        for (String k : new String[]{"sex", "namee", "sno", "dst", "oen", "fd", "org", "fno", "psgit", "psgin", "dstcname", "psgname", "es", "orgcname"}) {
            o.add(k, t.get(k));
        }
        return o;
    }

    private Object dcsUnCheckInU(Req req) {
        Object r = current(req);
        if (!(r instanceof AppSelfService.Seg)) {
            return r;
        }
        AppSelfService.Seg s = (AppSelfService.Seg) r;
        CheckIn c = state(s.pid);
        if (!"C".equals(c.es)) {
            return AppSelfService.error(AppApi.INVALID, "F".equals(c.es) ? "旅客已登机，不能取消值机" : "该旅客未办理值机");
        }
        c.es = "CC";
        JsonObject o = new JsonObject();
        o.addProperty("pid", s.pid);
        o.addProperty("es", c.es);
        return o;
    }

    private Object dcsBoardCardU(Req req) {
        Object r = current(req);
        if (!(r instanceof AppSelfService.Seg)) {
            return r;
        }
        AppSelfService.Seg s = (AppSelfService.Seg) r;
        CheckIn c = state(s.pid);
        if (!"C".equals(c.es) && !"F".equals(c.es)) {
            return AppSelfService.error(AppApi.INVALID, "该旅客未办理值机");
        }
        LocalDateTime boarding = store.departure(s.day).minusMinutes(40);
        JsonObject o = new JsonObject();
        o.addProperty("eno", str(s.psg, "ticketno"));
        o.addProperty("pn", str(s.psg, "name"));
        o.addProperty("py", englishName(s.psg));
        o.addProperty("fno", s.day.sched.fltno);
        o.addProperty("fd", s.day.date.format(Store.DATE));
        o.addProperty("ori", self.city(s.day.route.ori).name);
        o.addProperty("dest", self.city(s.day.route.dest).name);
        o.addProperty("sno", c.sno);
        o.addProperty("bno", c.bno);
        o.addProperty("fc", "Y");
        o.addProperty("gate", String.valueOf(1 + Math.abs(s.day.sched.fltno.hashCode()) % 30));
        o.addProperty("bt", boarding.format(AppSelfService.HM));
        o.addProperty("btt", store.departure(s.day).format(AppSelfService.DATE_HM));
        o.addProperty("code", "M1" + AppSelfService.norm(str(s.psg, "name")) + " " + AppSelfService.pnr(s.order) + " "
                + s.day.route.ori + s.day.route.dest + "AQ " + s.day.sched.fltno.substring(2) + " " + s.day.date.format(Store.YMD)
                + " Y" + c.sno + " " + c.bno);
        return o;
    }
}
