/*
 * Backend stand-in: a small working replacement for the courier's servers, which can't be had.
 * It serves HTTPS on 127.0.0.1 ports 8000 and 443 (the hosts setting of the build points every
 * host name the app calls here), with the key that the build makes in the trust store that the
 * tests are given (javax.net.ssl.trustStore), routes by the end of the path, keeps its state in memory, seeded
 * from stubs/backend/seed.json, and computes every reply from the request and that state.
 * SMS codes can't be sent: they are printed on standard output, and checkNumFor gives them.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.security.KeyStore;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class Backend {
    static final int RADIUS = 5000;
    private static Backend instance;

    private final JSONObject seed;
    private final Random random = new Random();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, List<JSONObject>> addressBooks = new HashMap<>();
    private final Map<String, List<JSONObject>> orders = new HashMap<>();
    private final Map<String, String> clientUsers = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, String> letterPhones = new HashMap<>();
    private final List<JSONObject> messages = new ArrayList<>();
    private final Map<String, List<String>> subscriptions = new HashMap<>();
    private int nextSid = 1;
    private int nextOrder = 1;

    private Backend(JSONObject seed) throws Exception {
        this.seed = seed;
        JSONObject seeded = seed.getJSONObject("orders");
        for (Iterator<String> it = seeded.keys(); it.hasNext();) {
            String user = it.next();
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < seeded.getJSONArray(user).length(); i++) list.add(seeded.getJSONArray(user).getJSONObject(i));
            orders.put(user, list);
        }
        JSONArray notices = seed.getJSONArray("notices");
        for (int i = 0; i < notices.length(); i++) {
            JSONObject n = notices.getJSONObject(i);
            JSONObject body = new JSONObject().put("title", n.getString("title"))
                    .put("content", n.getString("content")).put("url", n.getString("url"));
            messages.add(new JSONObject().put("SID", nextSid++).put("client", "")
                    .put("CONTEXT", n.getString("type") + "|" + body));
        }
    }

    /** Starts the stand-in once; later calls return the running one. */
    public static synchronized Backend start() throws Exception {
        if (instance == null) {
            Backend b = new Backend(new JSONObject(
                    new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8)));
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("javax.net.ssl.trustStore")))) {
                store.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            for (int port : new int[] { 8000, 443 }) {
                try {
                    HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
                    server.setHttpsConfigurator(new HttpsConfigurator(tls));
                    server.createContext("/", b::handle);
                    server.start();
                } catch (BindException e) {
                    System.out.println("[backend] port " + port + " already served");
                }
            }
            instance = b;
        }
        return instance;
    }

    /** The last code sent to a mobile or login name, as the SMS would carry it. */
    public synchronized String checkNumFor(String mobile) {
        return codes.get(mobile);
    }

    private void handle(HttpExchange ex) throws IOException {
        String reply;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            if (body.trim().startsWith("{")) {
                JSONObject json = new JSONObject(body);
                for (Iterator<String> it = json.keys(); it.hasNext();) {
                    String k = it.next();
                    p.put(k, json.optString(k));
                }
            } else {
                parseForm(body, p);
            }
            synchronized (this) {
                reply = route(path, p).toString();
            }
        } catch (Exception e) {
            reply = "{\"header\":{\"ret\":\"1\",\"errorMsg\":" + JSONObject.quote("服务器错误：" + e) + "}}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject route(String path, Map<String, String> p) throws Exception {
        if (path.contains("/emsquery/")) {
            return emsQuery(path.substring(path.lastIndexOf('/') + 1));
        }
        String op = path.substring(path.lastIndexOf('/') + 1);
        if (p.containsKey("accessId") && !checkToken(p)) {
            return head("1", "登录已失效，请重新登录");
        }
        switch (op) {
            case "checkNum": return sendCode(p.get("mobile"), "验证码已发送");
            case "register": return register(p);
            case "userlogin": return login(p);
            case "sendCheckNumBylogin":
                return users.containsKey(p.get("logName")) ? sendCode(p.get("logName"), "验证码已发送到您的手机")
                        : head("1", "用户不存在");
            case "updatePassword": return updatePassword(p);
            case "changepwd": return changePassword(p);
            case "userinfonew": return ok("查询成功", userRecord(users.get(p.get("logName"))));
            case "userinfomodify": return modifyUser(p);
            case "queryaddrbook": return queryAddressBook(p);
            case "addressbook": return addressBook(p);
            case "createorder": return createOrder(p);
            case "orderquery": return orderQuery(p);
            case "ordercancel": return orderCancel(p);
            case "bandClientId":
                clientUsers.put(p.get("clientId"), p.get("logName"));
                return new JSONObject().put("header", new JSONObject().put("ret", "0"));
            case "bandClientId2": return bandLetterPhone(p);
            case "androidpush":
                devices.put(p.get("clientId"), p.get("device"));
                return ok("", null);
            case "mailRegister": return mailRegister(p);
            case "mailQuerySubcribe": return messagesAfter(p);
            case "query": return ticketQuery(p.get("ticketNumber"));
            case "timequeryprov": return timeProvinces();
            case "timequerycity2": return timeCities(p.get("code"));
            case "timequery2": return timeLimit(p);
            case "findZitidianToPhone": return pickupPoints(p);
            default: return head("1", "未知接口：" + op);
        }
    }

    // ---- replies -------------------------------------------------------------------------

    private static JSONObject head(String ret, String msg) throws Exception {
        return new JSONObject().put("header", new JSONObject().put("ret", ret).put("errorMsg", msg));
    }

    private static JSONObject ok(String msg, JSONObject record) throws Exception {
        JSONArray body = new JSONArray();
        if (record != null) body.put(record);
        return head("0", msg).put("body", body);
    }

    private static JSONObject okList(String msg, List<JSONObject> records) throws Exception {
        return head("0", msg).put("body", new JSONArray(records));
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    // ---- accounts ------------------------------------------------------------------------

    private boolean checkToken(Map<String, String> p) {
        String name = p.get("logName");
        return name != null && p.get("accessId").equals(tokens.get(name));
    }

    private JSONObject sendCode(String to, String msg) throws Exception {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(to, code);
        System.out.println("[backend] SMS to " + to + ": " + code);
        return ok(msg, null);
    }

    private boolean codeMatches(String to, String code) {
        return code != null && code.equals(codes.get(to));
    }

    private JSONObject register(Map<String, String> p) throws Exception {
        String name = p.get("logName");
        if (!codeMatches(p.get("mobile"), p.get("checkNum"))) return head("1", "验证码错误");
        if (name == null || name.isEmpty() || users.containsKey(name)) return head("1", "该用户名已被注册");
        JSONObject u = new JSONObject();
        for (String k : new String[] { "name", "sex", "email", "phone", "prov", "provCode", "city", "cityCode",
                "county", "countyCode", "street", "je", "yhqh" }) {
            u.put(k, "");
        }
        u.put("logName", name).put("mobile", p.get("mobile")).put("password", p.get("password"))
                .put("country", "中国").put("regDate", now("yyyy-MM-dd")).put("userFlag", "0");
        users.put(name, u);
        codes.remove(p.get("mobile"));
        return ok("注册成功", null);
    }

    private JSONObject login(Map<String, String> p) throws Exception {
        JSONObject u = users.get(p.get("logName"));
        if (u == null || !u.getString("password").equals(p.get("password"))) return head("1", "用户名或密码错误");
        String token = Long.toHexString(random.nextLong());
        tokens.put(p.get("logName"), token);
        return ok("登录成功", userRecord(u).put("accessId", token));
    }

    private static JSONObject userRecord(JSONObject u) throws Exception {
        return new JSONObject(u.toString());
    }

    private JSONObject updatePassword(Map<String, String> p) throws Exception {
        JSONObject u = users.get(p.get("logName"));
        if (u == null) return head("1", "用户不存在");
        if (!codeMatches(p.get("logName"), p.get("checkNum"))) return head("1", "验证码错误");
        u.put("password", p.get("password"));
        codes.remove(p.get("logName"));
        return ok("密码重置成功", null);
    }

    private JSONObject changePassword(Map<String, String> p) throws Exception {
        JSONObject u = users.get(p.get("logName"));
        if (p.containsKey("oldPwd") && !u.getString("password").equals(p.get("oldPwd"))) {
            return head("1", "原密码错误");
        }
        u.put("password", p.get("newPwd"));
        return ok("密码修改成功", null);
    }

    private JSONObject modifyUser(Map<String, String> p) throws Exception {
        JSONObject u = users.get(p.get("logName"));
        for (String k : new String[] { "mobile", "name", "sex", "email", "phone", "prov", "city", "county",
                "provCode", "cityCode", "countyCode", "street" }) {
            if (p.containsKey(k)) u.put(k, p.get(k));
        }
        return ok("修改成功", null);
    }

    // ---- address book --------------------------------------------------------------------

    private List<JSONObject> book(String logName) {
        return addressBooks.computeIfAbsent(logName, k -> new ArrayList<>());
    }

    private JSONObject queryAddressBook(Map<String, String> p) throws Exception {
        String sid = p.get("sid");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject e : book(p.get("logName"))) {
            if (sid == null || sid.isEmpty() || sid.equals(e.getString("sid"))) found.add(e);
        }
        return okList("查询成功", found);
    }

    private JSONObject addressBook(Map<String, String> p) throws Exception {
        List<JSONObject> entries = book(p.get("logName"));
        String op = p.get("operate");
        if ("I".equals(op)) {
            JSONObject e = new JSONObject().put("sid", String.valueOf(nextSid++));
            entries.add(fillEntry(e, p));
            return ok("保存成功", null);
        }
        for (JSONObject e : entries) {
            if (e.getString("sid").equals(p.get("sid"))) {
                if ("D".equals(op)) {
                    entries.remove(e);
                    return ok("删除成功", null);
                }
                fillEntry(e, p);
                return ok("保存成功", null);
            }
        }
        return head("1", "地址不存在");
    }

    private static JSONObject fillEntry(JSONObject e, Map<String, String> p) throws Exception {
        for (String k : new String[] { "name", "nickname", "mobile", "sex", "prov", "provCode", "city", "cityCode",
                "county", "countyCode", "street", "isDefault" }) {
            e.put(k, p.getOrDefault(k, ""));
        }
        return e.put("psegCode", "");
    }

    // ---- orders --------------------------------------------------------------------------

    private JSONObject createOrder(Map<String, String> p) throws Exception {
        if (p.getOrDefault("sendName", "").isEmpty() || p.getOrDefault("sendMobile", "").isEmpty()) {
            return head("1", "寄件人姓名和手机号不能为空");
        }
        String no = now("yyyyMMdd") + String.format("%04d", nextOrder++);
        JSONObject o = new JSONObject().put("orderNo", no).put("emsOutOrderNo", "W" + no)
                .put("reqDate", now("yyyy-MM-dd HH:mm:ss")).put("emsNos", "").put("state", "已受理")
                .put("sendName", p.get("sendName")).put("sendMobile", p.get("sendMobile"));
        orders.computeIfAbsent(p.get("logName"), k -> new ArrayList<>()).add(0, o);
        return ok("下单成功", o);
    }

    private JSONObject orderQuery(Map<String, String> p) throws Exception {
        List<JSONObject> all = orders.getOrDefault(p.get("logName"), new ArrayList<>());
        int from = (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * 10;
        return okList("查询成功", all.subList(Math.min(from, all.size()), Math.min(from + 10, all.size())));
    }

    private JSONObject orderCancel(Map<String, String> p) throws Exception {
        for (JSONObject o : orders.getOrDefault(p.get("logName"), new ArrayList<>())) {
            if (o.getString("orderNo").equals(p.get("orderNo"))) {
                String state = o.getString("state");
                if (state.equals("撤单") || state.equals("下单成功") || state.equals("下单失败")) {
                    return head("1", "该订单不能撤销");
                }
                o.put("state", "撤单");
                return ok("撤单成功", null);
            }
        }
        return head("1", "订单不存在");
    }

    // ---- mails and messages --------------------------------------------------------------

    private JSONObject emsQuery(String mailNo) throws Exception {
        JSONArray traces = seed.getJSONObject("mails").optJSONArray(mailNo);
        return traces == null ? new JSONObject() : new JSONObject().put("traces", traces);
    }

    private JSONObject mailRegister(Map<String, String> p) throws Exception {
        String mail = p.get("mailNum"), client = p.getOrDefault("clientId", "");
        List<String> mine = subscriptions.computeIfAbsent(client, k -> new ArrayList<>());
        JSONArray traces = seed.getJSONObject("mails").optJSONArray(mail);
        if (!mine.contains(mail) && traces != null) {
            mine.add(mail);
            for (int i = 0; i < traces.length(); i++) {
                JSONObject t = traces.getJSONObject(i);
                String time = t.getString("acceptTime").replaceAll("[^0-9]", "");
                JSONObject body = new JSONObject().put("mailNum", mail).put("content", t.getString("acceptAddress"))
                        .put("action", t.getString("remark")).put("time", time);
                messages.add(new JSONObject().put("SID", nextSid++).put("client", client).put("CONTEXT", "3|" + body));
            }
        }
        return ok("订阅成功", null);
    }

    private JSONObject messagesAfter(Map<String, String> p) throws Exception {
        int after;
        try {
            after = Integer.parseInt(p.getOrDefault("sid", ""));
        } catch (NumberFormatException e) {
            after = 0;
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject m : messages) {
            String to = m.getString("client");
            if (m.getInt("SID") > after && (to.isEmpty() || to.equals(p.get("clientId")))) {
                found.add(new JSONObject().put("SID", String.valueOf(m.getInt("SID"))).put("CONTEXT", m.getString("CONTEXT")));
            }
        }
        return okList("", found);
    }

    private JSONObject ticketQuery(String ticket) throws Exception {
        JSONArray mails = seed.getJSONObject("tickets").optJSONArray(ticket);
        List<String> nos = new ArrayList<>();
        for (int i = 0; mails != null && i < mails.length(); i++) nos.add(mails.getString(i));
        return ok(nos.isEmpty() ? "没有邮件号" : String.join(",", nos), null);
    }

    private JSONObject bandLetterPhone(Map<String, String> p) throws Exception {
        String mobile = p.getOrDefault("mobile", "");
        if (!mobile.matches("1\\d{10}")) return head("0", "手机号格式不正确");
        letterPhones.put(mobile, p.get("clientid"));
        return head("1", "登记成功，录取通知书寄出时将短信通知您");
    }

    // ---- time query ----------------------------------------------------------------------

    private JSONObject timeProvinces() throws Exception {
        JSONArray provs = new JSONArray();
        JSONArray all = seed.getJSONArray("timeQuery");
        for (int i = 0; i < all.length(); i++) {
            JSONObject pr = all.getJSONObject(i);
            provs.put(new JSONObject().put("code", pr.getString("code")).put("value", pr.getString("value")));
        }
        return new JSONObject().put("model", new JSONObject().put("rcvProvinceMap", provs));
    }

    private JSONObject timeCities(String provCode) throws Exception {
        JSONArray all = seed.getJSONArray("timeQuery");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("code").equals(provCode)) {
                return new JSONObject().put("model", new JSONObject().put("area", all.getJSONObject(i).getJSONArray("cities")));
            }
        }
        return new JSONObject().put("model", new JSONObject().put("area", new JSONArray()));
    }

    /** The province of a served city, or null. */
    private String provinceOf(String cityCode) throws Exception {
        JSONArray all = seed.getJSONArray("timeQuery");
        for (int i = 0; i < all.length(); i++) {
            JSONArray cities = all.getJSONObject(i).getJSONArray("cities");
            for (int j = 0; j < cities.length(); j++) {
                JSONObject c = cities.getJSONObject(j);
                if (c.getString("code").equals(cityCode) && c.optBoolean("served", true)) return all.getJSONObject(i).getString("code");
            }
        }
        return null;
    }

    /** Hours: 24 within a city, 48 within a province, 72 elsewhere; economy takes a day more. An
     *  unknown or unserved city gets an empty model. */
    private JSONObject timeLimit(Map<String, String> p) throws Exception {
        String from = p.get("sendCityCode"), to = p.get("rcvCityCode");
        String fromProv = provinceOf(from), toProv = provinceOf(to);
        if (fromProv == null || toProv == null) return new JSONObject().put("model", new JSONObject());
        int hours = from.equals(to) ? 24 : fromProv.equals(toProv) ? 48 : 72;
        JSONObject model = "2".equals(p.get("productType"))
                ? new JSONObject().put("allLegTimeLimitResult", new JSONObject()
                        .put("maxWholeTimeLimitExp", hours + 24).put("minWholeTimeLimitExp", hours))
                : new JSONObject().put("map", new JSONObject().put("limit", hours));
        return new JSONObject().put("model", model);
    }

    // ---- pickup points -------------------------------------------------------------------

    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }

    private JSONObject pickupPoints(Map<String, String> p) throws Exception {
        String lat = p.getOrDefault("lat", ""), lon = p.getOrDefault("lon", "");
        JSONArray all = seed.getJSONArray("points");
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject pt = all.getJSONObject(i);
            boolean hit;
            if (!lat.isEmpty() && !lon.isEmpty()) {
                hit = metres(Double.parseDouble(lat), Double.parseDouble(lon),
                        pt.getDouble("lat"), pt.getDouble("lon")) <= RADIUS;
            } else {
                hit = samePlace(pt.getString("provName"), p.get("provName"))
                        && samePlace(pt.getString("cityName"), p.get("cityName"))
                        && samePlace(pt.getString("countyName"), p.get("countyName"))
                        && pt.getString("address").contains(p.getOrDefault("address", ""));
            }
            if (hit) found.put(pt);
        }
        if (found.length() == 0) return new JSONObject().put("result", "0");
        JSONObject success = new JSONObject().put("distance", String.valueOf(RADIUS)).put("result", found);
        return new JSONObject().put("result", "1")
                .put("body", new JSONObject().put("success", new JSONArray().put(success)));
    }

    private static boolean samePlace(String have, String asked) {
        return asked == null || asked.isEmpty() || have.contains(asked) || asked.contains(have);
    }

    // ---- plumbing ------------------------------------------------------------------------

    private static void parseForm(String s, Map<String, String> into) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
