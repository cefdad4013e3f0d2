/*
 * stubs/server: the airline backend's replacement (not the real backend).
 * The /app servlets of the older screens, served by the last
 * path segment: form parameters (query string or urlencoded body) or a raw JSON body, the
 * servlet session in the JSESSIONID cookie, success = no "errorcode", failure = errorcode and
 * errordesc ("0001" = not logged in). This file: the member/account servlets.
 */
package com.garbenia.booking.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Map;

class AppApi {

    static final String NOT_LOGGED_IN = "0001";
    static final String MISSING = "0002";
    static final String INVALID = "0003";
    static final String PHONE = "^1[0-9]{10}$";
    static final String PASSWORD = "^[A-Za-z_0-9]{8,20}$";

    private final Store store;

    AppApi(Store store) {
        this.store = store;
    }

    void register(Map<String, BookingServer.Handler> routes) {
        routes.put("Login", this::login);
        routes.put("ValidateCode", this::validateCode);
        routes.put("SendCheckCode", this::sendCheckCode);
        routes.put("PwdReset", this::pwdReset);
        routes.put("ValidateExisted", this::validateExisted);
        routes.put("MemberReg", this::memberReg);
        routes.put("pwdModify", this::pwdModify);
        routes.put("InfoModify", this::infoModify);
        routes.put("MemberContactManager", this::memberContactManager);
        routes.put("MemberIdentManager", this::memberIdentManager);
        routes.put("MemberContact", this::memberContact);
        routes.put("MemberComplainManager", this::memberComplainManager);
    }

    // ---- conventions ----

    static JsonObject error(String code, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("errorcode", code);
        o.addProperty("errordesc", desc);
        return o;
    }

    static JsonObject missing(String field) {
        return error(MISSING, "请输入" + field);
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** A parameter from the form, or else from a JSON body. */
    private static String arg(Req req, String key) {
        String v = req.param(key);
        return v != null ? v : req.jsonString(key);
    }

    private Store.Member member(Store.AppSession s) {
        return store.member(s.memberId);
    }

    // ---- Login ----

    private Object login(Req req) {
        Store.AppSession s = store.appSession(req);
        String op = arg(req, "op");
        if ("gts".equals(op)) {
            Store.Member m = member(s);
            return m == null ? error(NOT_LOGGED_IN, "请先登录") : profile(m);
        }
        if (!"lg".equals(op)) {
            return error(INVALID, "不支持的操作");
        }
        String tck = arg(req, "tck");
        Store.Member m;
        if (!blank(tck)) {
            m = store.member(store.tickets.get(tck));
            if (m == null) {
                return error("1002", "TCK过期，请重新登录");
            }
        } else {
            String uid = arg(req, "uid");
            String pwd = arg(req, "pwd");
            if (blank(uid) || blank(pwd)) {
                return error("1000", "用户名或密码不能为空");
            }
            m = store.memberByLogin(uid.trim());
            if (m == null || !pwd.equals(m.password)) {
                return error("1001", "用户名或密码错误");
            }
            tck = store.issueTicket(m.memberId);
        }
        s.memberId = m.memberId;
        JsonObject o = new JsonObject();
        o.addProperty("tck", tck);
        o.addProperty("member_id", m.memberId);
        o.addProperty("name", m.name);
        return o;
    }

    private JsonObject profile(Store.Member m) {
        JsonObject o = new JsonObject();
        o.addProperty("member_id", m.memberId);
        o.addProperty("userid", m.uid);
        o.addProperty("name", m.name);
        o.addProperty("lastname", m.lastname);
        o.addProperty("firstname", m.firstname);
        o.addProperty("title", m.title);
        o.addProperty("gender", m.gender);
        o.addProperty("birthdate", blank(m.birthdate) ? null : m.birthdate);
        JsonArray binding = new JsonArray();
        for (JsonObject b : m.binding) {
            JsonObject c = b.deepCopy();
            c.addProperty("member_id", m.memberId);
            binding.add(c);
        }
        o.add("binding", binding);
        JsonArray identity = new JsonArray();
        for (JsonObject i : m.identity) {
            JsonObject c = i.deepCopy();
            c.addProperty("member_id", m.memberId);
            identity.add(c);
        }
        o.add("identity", identity);
        for (String k : new String[]{"bankno", "bankid", "bankname", "bankidtype", "bankusername", "bankenddate"}) {
            o.addProperty(k, m.card != null && m.card.has(k) ? m.card.get(k).getAsString() : "");
        }
        return o;
    }

    // ---- captcha, SMS code ----

    private Object validateCode(Req req) throws Exception {
        Store.AppSession s = store.appSession(req);
        String text = store.captchaText();
        s.captchas.put("ValidateCode", text);
        return BookingServer.captchaImage(text);
    }

    private Object sendCheckCode(Req req) {
        Store.AppSession s = store.appSession(req);
        String mono = arg(req, "mono");
        String code = arg(req, "code");
        if (blank(mono)) {
            return missing("手机号码");
        }
        if (!mono.matches(PHONE)) {
            return error(INVALID, "手机号码格式错误");
        }
        if (blank(code)) {
            return missing("图形验证码");
        }
        String expected = s.captchas.get("ValidateCode");
        if (expected == null || !expected.equalsIgnoreCase(code.trim())) {
            return error(INVALID, "图形验证码错误");
        }
        s.captchas.remove("ValidateCode");
        store.issueSms(mono);
        JsonObject o = new JsonObject();
        o.addProperty("status", "OK");
        return o;
    }

    // ---- account ----

    private JsonObject checkPassword(String pwd, String repwd) {
        if (blank(pwd)) {
            return missing("密码");
        }
        if (!pwd.matches(PASSWORD)) {
            return error(INVALID, "密码须为8-20位字母、数字或下划线");
        }
        if (repwd != null && !pwd.equals(repwd)) {
            return error(INVALID, "两次输入的密码不一致");
        }
        return null;
    }

    private Object pwdReset(Req req) {
        store.appSession(req);
        String mp = arg(req, "mp");
        String ckcode = arg(req, "ckcode");
        if (blank(mp)) {
            return missing("手机号码");
        }
        if (blank(ckcode)) {
            return missing("短信验证码");
        }
        JsonObject bad = checkPassword(arg(req, "pwd"), arg(req, "repwd"));
        if (bad != null) {
            return bad;
        }
        Store.Member m = store.memberByPhone(mp);
        if (m == null) {
            return error(INVALID, "该手机号未注册");
        }
        if (!store.useSms(mp, ckcode.trim())) {
            return error(INVALID, "短信验证码错误");
        }
        m.password = arg(req, "pwd");
        return new JsonObject();
    }

    private boolean taken(String value) {
        return !blank(value) && store.memberByLogin(value.trim()) != null;
    }

    private Object validateExisted(Req req) {
        store.appSession(req);
        String input = arg(req, "inputtxt");
        if (blank(input)) {
            return missing("用户名、手机号或邮箱");
        }
        JsonObject o = new JsonObject();
        o.addProperty("exist", taken(input));
        return o;
    }

    private Object memberReg(Req req) {
        store.appSession(req);
        String uid = arg(req, "uid") != null ? arg(req, "uid") : arg(req, "userid");
        String mono = arg(req, "mono");
        String email = arg(req, "email");
        if (blank(uid)) {
            return missing("用户名");
        }
        if (blank(mono)) {
            return missing("手机号码");
        }
        if (!mono.matches(PHONE)) {
            return error(INVALID, "手机号码格式错误");
        }
        JsonObject bad = checkPassword(arg(req, "pwd"), arg(req, "repwd"));
        if (bad != null) {
            return bad;
        }
        if (taken(uid) || taken(mono) || taken(email)) {
            return error(INVALID, "用户名、手机号或邮箱已被注册");
        }
        String checked = arg(req, "checkedcode");
        if (req.params.containsKey("checkedcode") && !store.useSms(mono, checked == null ? null : checked.trim())) {
            return error(INVALID, "短信验证码错误");
        }
        Store.Member m = store.newMember();
        m.uid = uid.trim();
        m.phone = mono;
        m.email = blank(email) ? "" : email.trim();
        m.password = arg(req, "pwd");
        String namecn = arg(req, "namecn");
        m.name = !blank(namecn) ? namecn : !blank(arg(req, "nameen")) ? arg(req, "nameen") : m.uid;
        m.nickName = m.name;
        m.lastname = "";
        m.firstname = "";
        String title = arg(req, "title");
        m.title = "F".equals(title) ? "MS" : "MR";
        m.gender = "F".equals(title) ? "F" : "M";
        String birth = arg(req, "birthdate");
        m.birthdate = blank(birth) ? "" : birth.replaceAll("[^0-9]", "");
        JsonObject mp = new JsonObject();
        mp.addProperty("bdtype", "MP");
        mp.addProperty("bdno", mono);
        m.binding.add(mp);
        if (!blank(m.email)) {
            JsonObject em = new JsonObject();
            em.addProperty("bdtype", "EM");
            em.addProperty("bdno", m.email);
            m.binding.add(em);
        }
        if (!blank(arg(req, "cid"))) {
            m.identity.add(ident("NI", arg(req, "cid").trim(), ""));
        }
        if (!blank(arg(req, "cpass"))) {
            m.identity.add(ident("PP", arg(req, "cpass").trim(), ""));
        }
        JsonObject o = new JsonObject();
        o.addProperty("member_id", m.memberId);
        return o;
    }

    private static JsonObject ident(String type, String no, String expiry) {
        JsonObject i = new JsonObject();
        i.addProperty("idtype", type);
        i.addProperty("idno", no);
        i.addProperty("dateexpiry", expiry);
        return i;
    }

    private Object pwdModify(Req req) {
        Store.Member m = member(store.appSession(req));
        if (m == null) {
            return error(NOT_LOGGED_IN, "请先登录");
        }
        String opwd = arg(req, "opwd");
        if (blank(opwd)) {
            return missing("原密码");
        }
        if (!opwd.equals(m.password)) {
            return error(INVALID, "原密码错误");
        }
        JsonObject bad = checkPassword(arg(req, "npwd"), null);
        if (bad != null) {
            return bad;
        }
        m.password = arg(req, "npwd");
        return new JsonObject();
    }

    private Object infoModify(Req req) {
        Store.Member m = member(store.appSession(req));
        if (m == null) {
            return error(NOT_LOGGED_IN, "请先登录");
        }
        String last = arg(req, "lastname");
        String first = arg(req, "firstname");
        if (blank(last) || blank(first)) {
            return missing(blank(last) ? "姓" : "名");
        }
        String title = arg(req, "title");
        if (title != null && !title.equals("MR") && !title.equals("MS")) {
            return error(INVALID, "称谓错误");
        }
        String birth = arg(req, "birthdate");
        if (!blank(birth)) {
            String digits = birth.replaceAll("[^0-9]", "");
            if (digits.length() < 8) {
                return error(INVALID, "出生日期格式错误");
            }
            m.birthdate = digits.substring(0, 8);
        }
        m.lastname = last.trim();
        m.firstname = first.trim();
        m.name = m.lastname + (m.lastname.matches("[A-Za-z ]+") ? "/" : "") + m.firstname;
        if (title != null) {
            m.title = title;
            m.gender = "MS".equals(title) ? "F" : "M";
        }
        return new JsonObject();
    }

    // ---- bound contacts and identity documents ----

    private Object memberContactManager(Req req) {
        Store.Member m = member(store.appSession(req));
        if (m == null) {
            return error(NOT_LOGGED_IN, "请先登录");
        }
        String op = arg(req, "OP");
        if ("add".equals(op)) {
            String no = arg(req, "bdno");
            String type = arg(req, "bdtype");
            if (blank(no)) {
                return missing("联系方式");
            }
            if (!"MP".equals(type) && !"PHONE".equals(type) && !"EM".equals(type)) {
                return error(INVALID, "联系方式类型错误");
            }
            if ("MP".equals(type) && !no.matches(PHONE)) {
                return error(INVALID, "手机号码格式错误");
            }
            for (JsonObject b : m.binding) {
                if (no.trim().equals(b.get("bdno").getAsString())) {
                    return error(INVALID, "该联系方式已存在");
                }
            }
            JsonObject b = new JsonObject();
            b.addProperty("bdtype", type);
            b.addProperty("bdno", no.trim());
            m.binding.add(b);
            return new JsonObject();
        }
        if ("del".equals(op)) {
            String no = arg(req, "BNO");
            if (blank(no)) {
                return missing("联系方式");
            }
            return removeWhere(m.binding.iterator(), "bdno", no.trim()) ? new JsonObject() : error(INVALID, "联系方式不存在");
        }
        return error(INVALID, "不支持的操作");
    }

    private static boolean removeWhere(Iterator<JsonObject> it, String key, String value) {
        while (it.hasNext()) {
            JsonObject o = it.next();
            if (o.has(key) && value.equals(o.get(key).getAsString())) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private Object memberIdentManager(Req req) {
        Store.Member m = member(store.appSession(req));
        if (m == null) {
            return error(NOT_LOGGED_IN, "请先登录");
        }
        String op = arg(req, "OP");
        String idn = arg(req, "IDN");
        if (blank(idn)) {
            return missing("证件号码");
        }
        if ("add".equals(op)) {
            String idt = arg(req, "IDT");
            if (blank(idt)) {
                return missing("证件类型");
            }
            for (JsonObject i : m.identity) {
                if (idn.trim().equals(i.get("idno").getAsString())) {
                    return error(INVALID, "该证件已存在");
                }
            }
            String de = arg(req, "DE");
            m.identity.add(ident(idt, idn.trim(), blank(de) ? "" : de.replaceAll("[^0-9]", "")));
            return new JsonObject();
        }
        if ("del".equals(op)) {
            return removeWhere(m.identity.iterator(), "idno", idn.trim()) ? new JsonObject() : error(INVALID, "证件不存在");
        }
        return error(INVALID, "不支持的操作");
    }

    // ---- frequent passengers ----

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    private Object memberContact(Req req) {
        Store.Member m = member(store.appSession(req));
        if (m == null) {
            return error(NOT_LOGGED_IN, "请先登录");
        }
        String op = arg(req, "OP");
        if (op == null || "Q".equals(op)) {
            JsonObject o = new JsonObject();
            if (!m.contacts.isEmpty()) {
                JsonArray list = new JsonArray();
                for (JsonObject c : m.contacts) {
                    list.add(c.deepCopy());
                }
                o.add("contact", list);
            }
            return o;
        }
        if ("C".equals(op)) {
            JsonObject body = req.json();
            if (body == null || !body.has("MC") || !body.get("MC").isJsonArray() || body.getAsJsonArray("MC").size() == 0) {
                return missing("乘机人");
            }
            for (JsonElement e : body.getAsJsonArray("MC")) {
                JsonObject mc = e.getAsJsonObject();
                JsonObject id = mc.has("INTS") && mc.get("INTS").isJsonArray() && mc.getAsJsonArray("INTS").size() > 0
                        ? mc.getAsJsonArray("INTS").get(0).getAsJsonObject() : null;
                if (blank(str(mc, "NAME"))) {
                    return missing("姓名");
                }
                if (id == null || blank(str(id, "IDN"))) {
                    return missing("证件号码");
                }
            }
            for (JsonElement e : body.getAsJsonArray("MC")) {
                JsonObject mc = e.getAsJsonObject();
                JsonObject id = mc.getAsJsonArray("INTS").get(0).getAsJsonObject();
                JsonObject c = new JsonObject();
                c.addProperty("seqno", String.valueOf(m.nextContactSeq++));
                c.addProperty("memberid", m.memberId);
                c.addProperty("name", str(mc, "NAME"));
                c.addProperty("idtype", str(id, "IDT"));
                c.addProperty("idno", str(id, "IDN"));
                c.addProperty("issuecountry", str(id, "ISSUECOUNTRY"));
                c.addProperty("nationality", str(id, "NATIONLITY"));
                c.addProperty("enddate", str(id, "DE"));
                c.addProperty("birthday", str(mc, "BD"));
                c.addProperty("mobilephone", str(mc, "MP"));
                c.addProperty("email", str(mc, "EMAIL"));
                c.addProperty("sex", str(mc, "SEX"));
                c.addProperty("ffpno", "");
                m.contacts.add(c);
            }
            return new JsonObject();
        }
        if ("R".equals(op)) {
            String seq = arg(req, "SEQ");
            if (blank(seq)) {
                return missing("乘机人");
            }
            return removeWhere(m.contacts.iterator(), "seqno", seq.trim()) ? new JsonObject() : error(INVALID, "乘机人不存在");
        }
        return error(INVALID, "不支持的操作");
    }

    // ---- complaint ----

    private Object memberComplainManager(Req req) {
        Store.AppSession s = store.appSession(req);
        String content = arg(req, "content");
        if (blank(content)) {
            return missing("内容");
        }
        if (blank(arg(req, "cmp"))) {
            return missing("联系电话");
        }
        JsonObject f = new JsonObject();
        f.addProperty("seqno", String.valueOf(store.feedback.size() + 1));
        f.addProperty("ctype", arg(req, "ctype"));
        f.addProperty("content", content);
        f.addProperty("cname", arg(req, "cname"));
        f.addProperty("cmp", arg(req, "cmp"));
        f.addProperty("member_id", s.memberId);
        store.feedback.add(f);
        JsonObject o = new JsonObject();
        o.addProperty("seqno", f.get("seqno").getAsString());
        return o;
    }
}
