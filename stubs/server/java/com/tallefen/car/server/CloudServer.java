// Stand-in for the cloud server of this app, which can't be had here.
package com.tallefen.car.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's cloud server, played on this machine: GET name?i=f1|f2|... (i URL-encoded, split on '|'
 * keeping empty fields) and two POSTs with the form field "data". It keeps in memory what the app
 * tells it; devices, tracks, vehicle types, vendors, key fobs and firmware come from
 * /cloud-data.json on the class path. Replies follow the app's two conventions: old style
 * (rk_checkAccount, rk_getVeriCode, rk_register, rk_setPwd, rkb_ueList, rkb_ueStatus, rkb_ueTrack)
 * 1 = OK and 0 + "sessionout"; the BaseResponse ones 0 = OK and 1 = session expired.
 */
public final class CloudServer {

    private static final String EXPIRED = "sessionout";
    private static final String NO_SN = "设备序列号不存在";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final long CODE_LIFE = 5 * 60 * 1000L;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final CloudData data;
    private final Map<String, CloudData.Device> devices = new LinkedHashMap<>();
    private final Map<String, CloudData.Account> accounts = new HashMap<>();
    /** login key → phone */
    private final Map<String, String> sessions = new HashMap<>();
    /** phone → {code, type, millis} */
    private final Map<String, String[]> codes = new HashMap<>();
    /** push registration id → phone */
    private final Map<String, String> pushIds = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool;

    private CloudServer(int port) throws IOException {
        try (InputStream in = CloudServer.class.getResourceAsStream("/cloud-data.json")) {
            if (in == null) {
                throw new IOException("cloud-data.json is not on the class path");
            }
            data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), CloudData.class);
        }
        for (CloudData.Device d : data.devices) {
            devices.put(d.sn, d);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the stand-in on this machine; port 0 takes a free port. */
    public static CloudServer start(int port) throws IOException {
        return new CloudServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** e.g. "http://127.0.0.1:8080/", the form the app's server_url setting takes. */
    public String getBaseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code "sent" to a phone, or null. */
    public synchronized String getSmsCode(String phone) {
        String[] c = codes.get(phone);
        return c == null ? null : c[0];
    }

    /** The phone a push registration id is bound to, or null. */
    public synchronized String getPushPhone(String regId) {
        return pushIds.get(regId);
    }

    /** A tracker reports a fix now (as the device would); rkb_ueStatus answers it from then on. */
    public synchronized void fix(String sn, double lat, double lon, double speed) {
        CloudData.Position p = new CloudData.Position();
        p.lat = lat;
        p.lon = lon;
        p.speed = speed;
        devices.get(sn).position = p;
    }

    public static void main(String[] args) throws IOException {
        CloudServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Cloud server stand-in listening on " + server.getBaseUrl());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        int status = 404;
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            String i = param(ex.getRequestURI().getRawQuery(), "i");
            String form = "POST".equals(ex.getRequestMethod())
                    ? param(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "data") : null;
            System.out.println("[REQ] " + ex.getRequestMethod() + " " + path + (i == null ? "" : " i=" + i)
                    + (form == null ? "" : " data=" + form));
            String[] f = i == null ? new String[0] : i.split("\\|", -1);
            synchronized (this) {
                if (path.startsWith("firmware/")) {
                    CloudData.Firmware fw = firmware(path.substring(9).replace(".bin", ""));
                    body = fw == null ? null : Base64.getDecoder().decode(fw.content);
                    type = "application/octet-stream";
                } else if (path.startsWith("vendor/")) {
                    CloudData.Vendor v = vendor(path.substring(7));
                    body = v == null ? null : v.page.getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                } else {
                    Object out = answer(path, f, form, base);
                    String text = out == null ? null : out instanceof String ? (String) out : gson.toJson(out);
                    if (text != null) {
                        System.out.println("[RES] " + text);
                        body = text.getBytes(StandardCharsets.UTF_8);
                    }
                    if (out instanceof String) {
                        type = "text/plain; charset=utf-8";
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
        }
        try (ex) {
            if (body == null) {
                ex.sendResponseHeaders(status, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        }
    }

    private static String param(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String p : query.split("&")) {
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).equals(name)) {
                return URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String at(String[] f, int n) {
        return n < f.length ? f[n] : "";
    }

    private Object answer(String path, String[] f, String form, String base) {
        String a = at(f, 0), b = at(f, 1), c = at(f, 2);
        return switch (path) {
            case "rk_checkAccount" -> a.isEmpty() ? res(3, "手机号码不能为空")
                    : accounts.containsKey(a) ? res(2, "该手机号已注册") : res(1, "该手机号未注册");
            case "rk_getVeriCode" -> veriCode(a, b);
            case "rk_register" -> register(a, b);
            case "rk_setPwd" -> setPassword(a, b);
            case "rk_newlogin" -> login(a, b, at(f, 3));
            case "rk_login" -> login(a, b, null);
            case "cp" -> changePassword(user(a), b, c);
            case "add_lock" -> addLock(a, b, c);
            case "add_userdetail" -> identity(a, b, c, at(f, 3));
            case "rkb_ueList" -> ueList(user(a));
            case "rk_checkue" -> checkUe(user(a), device(b));
            case "rkb_check_bind_ue" -> checkBind(user(a), device(b));
            case "add_device" -> addDevice(user(a), device(b));
            case "bind_lastsix" -> lastSix(a, device(b), user(c));
            case "request_authorize", "attention_device" -> requestAuthorize(user(a), device(b));
            case "authorize_record" -> authorizeRecord(user(a), device(b), at(f, 3));
            case "response_authorize" -> authorizeResult(user(a), device(b), at(f, 3), at(f, 4));
            case "active_device" -> activate(user(a), device(b));
            case "unbsm" -> unbind(user(a), f);
            case "get_uedetail" -> ueDetail(user(a), device(b));
            case "get_vehicletype" -> vehicleTypes(user(a), device(b));
            case "update_carparameter" -> carParameter(user(a), device(b), f);
            case "rk_querykeylists" -> queryKeys(user(a), device(b));
            case "rk_synckeylists" -> syncKeys(user(a), device(b), form);
            case "delete_keylist" -> deleteKey(user(a), device(b), c);
            case "get_bluekeyinfo" -> keyFob(user(a), fob(b), device(c), false);
            case "confirm_bluekey" -> keyFob(user(a), fob(b), device(c), true);
            case "authorize_code" -> authorizeCode(user(a), device(b));
            case "rkb_ueStatus" -> ueStatus(device(a));
            case "cmdtoue" -> command(device(a), b);
            case "rkb_ueTrack" -> track(device(a), c, at(f, 3));
            case "gdh" -> trackDays(user(a), device(b), at(f, 3));
            case "rkb_bind_m_device" -> bindPush(user(a), b);
            case "rkb_unbind_m_device" -> unbindPush(f);
            case "rkb_vendorAD" -> vendorAD(a, base);
            case "rkb_upData" -> upData(user(a), form);
            case "rkb_downData" -> downData(user(a), device(b));
            case "get_firmwareversion" -> firmwareVersion(user(a), device(b), c, at(f, 3), base);
            default -> null;
        };
    }

    // ---- replies ----

    private static Map<String, Object> res(Object state, String message) {
        return res(state, message, null);
    }

    private static Map<String, Object> res(Object state, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("state", state);
        m.put("message", message);
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k + 1 < kv.length; k += 2) {
            m.put((String) kv[k], kv[k + 1]);
        }
        return m;
    }

    /** Key and SN check of the BaseResponse replies: 1 expired, 2 unknown SN; null when both are fine. */
    private static Map<String, Object> known(String phone, CloudData.Device d) {
        return phone == null ? res(1, EXPIRED) : d == null ? res(2, NO_SN) : null;
    }

    /** As known(), and 3 when the user neither owns nor borrows the device. */
    private static Map<String, Object> check(String phone, CloudData.Device d) {
        Map<String, Object> bad = known(phone, d);
        return bad != null || d.holders.containsKey(phone) ? bad : res(3, "无权操作该设备");
    }

    private String user(String key) {
        return sessions.get(key);
    }

    private CloudData.Device device(String sn) {
        return devices.get(sn.trim().toUpperCase());
    }

    private CloudData.KeyFob fob(String sn) {
        for (CloudData.KeyFob k : data.keyFobs) {
            if (k.sn.equalsIgnoreCase(sn.trim())) {
                return k;
            }
        }
        return null;
    }

    private CloudData.Vendor vendor(String firmId) {
        for (CloudData.Vendor v : data.vendors) {
            if (v.firmId.equals(firmId)) {
                return v;
            }
        }
        return null;
    }

    private CloudData.Firmware firmware(String id) {
        for (CloudData.Firmware fw : data.firmware) {
            if (fw.id.equals(id)) {
                return fw;
            }
        }
        return null;
    }

    private void push(String phone, String type, String text) {
        pushIds.forEach((regId, p) -> {
            if (p.equals(phone)) {
                // A push is only printed to the console here; nothing is delivered to the device
                // behind the registration id, as a real push service would do.
                System.out.println("[PUSH] to " + regId + " (" + phone + ") type " + type + ": " + text);
            }
        });
    }

    // ---- accounts ----

    private Object veriCode(String phone, String type) {
        boolean known = accounts.containsKey(phone);
        if (phone.isEmpty() || !("RA".equals(type) || "FA".equals(type) || "UP".equals(type))) {
            return res(3, "参数错误");
        }
        if ("RA".equals(type) && known) {
            return res(2, "该手机号已注册");
        }
        if (!"RA".equals(type) && !known) {
            return res(3, "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new String[]{code, type, String.valueOf(System.currentTimeMillis())});
        // The code is only printed to the console here, and no SMS leaves the machine; tests read
        // it back through getSmsCode.
        System.out.println("[SMS] to " + phone + ": 您的验证码是" + code + "，5分钟内有效。");
        return res(1, "验证码已发送", map("veryCode", code));
    }

    /** Uses up the code sent to a phone for this purpose, if it is still valid. */
    private boolean takeCode(String phone, String type) {
        String[] c = codes.get(phone);
        if (c == null || !c[1].equals(type) || System.currentTimeMillis() - Long.parseLong(c[2]) > CODE_LIFE) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    private Object register(String phone, String password) {
        if (accounts.containsKey(phone)) {
            return res(0, "该手机号已注册");
        }
        if (password.isEmpty()) {
            return res(0, "密码不能为空");
        }
        if (!takeCode(phone, "RA")) {
            return res(0, "请先获取短信验证码");
        }
        CloudData.Account acc = new CloudData.Account();
        acc.phone = phone;
        acc.password = password;
        accounts.put(phone, acc);
        return res(1, "注册成功");
    }

    private Object setPassword(String phone, String password) {
        CloudData.Account acc = accounts.get(phone);
        if (acc == null) {
            return res(0, "该手机号未注册");
        }
        if (password.isEmpty()) {
            return res(0, "密码不能为空");
        }
        if (!takeCode(phone, "FA")) {
            return res(0, "请先获取短信验证码");
        }
        acc.password = password;
        return res(1, "密码设置成功");
    }

    /** State 2 asks for an SMS check ("UP" code) when the IMEI differs from the last login's. */
    private Object login(String phone, String password, String imei) {
        CloudData.Account acc = accounts.get(phone);
        if (acc == null) {
            return res(4, "该手机号未注册");
        }
        if (!acc.password.equals(password)) {
            return res(3, "密码错误");
        }
        if (imei != null && acc.imei != null && !acc.imei.equals(imei) && !takeCode(phone, "UP")) {
            return res(2, "新手机登录，请验证手机号");
        }
        if (imei != null) {
            acc.imei = imei;
        }
        byte[] k = new byte[16];
        random.nextBytes(k);
        StringBuilder key = new StringBuilder();
        for (byte x : k) {
            key.append(String.format("%02x", x));
        }
        sessions.put(key.toString(), phone);
        return res(0, "登录成功", map("sessionId", key.toString(), "userKey", key.toString(),
                "lockpass", acc.lockPass, "locktype", acc.lockType));
    }

    private Object changePassword(String phone, String old, String password) {
        if (phone == null) {
            return res(false, EXPIRED);
        }
        CloudData.Account acc = accounts.get(phone);
        if (!acc.password.equals(old)) {
            return res(false, "原密码错误");
        }
        if (password.isEmpty()) {
            return res(false, "新密码不能为空");
        }
        acc.password = password;
        return res(true, "密码修改成功");
    }

    private Object addLock(String phone, String type, String password) {
        CloudData.Account acc = accounts.get(phone);
        if (acc == null) {
            return res(2, "该手机号未注册");
        }
        if (!("0".equals(type) || "1".equals(type)) || password.isEmpty()) {
            return res(3, "参数错误");
        }
        acc.lockType = type;
        acc.lockPass = password;
        return res(0, "设置成功");
    }

    private Object identity(String phone, String name, String idNumber, String address) {
        CloudData.Account acc = accounts.get(phone);
        if (acc == null) {
            return res(2, "该手机号未注册");
        }
        if (name.isEmpty() || idNumber.isEmpty()) {
            return res(3, "参数错误");
        }
        acc.name = name;
        acc.idNumber = idNumber.toUpperCase();
        acc.address = address;
        return res(0, "实名认证成功");
    }

    // ---- devices and who holds them ----

    private Map<String, Object> item(CloudData.Device d, CloudData.Holder h) {
        return map("spiritSn", d.sn, "name", d.name, "mac", d.mac, "mac2", d.mac2, "firm", d.firm,
                "firmId", d.firmId, "createTime", d.createTime, "opencardDate", d.opencardDate,
                "effectDate", d.effectDate, "imei", d.imei, "iccid", d.iccid, "imsi", d.imsi,
                "simNum", d.simNum, "status", (d.online ? "0" : "1") + d.fortify, "isBind", h.isBind,
                "type", d.type, "authStatus", h.authStatus, "activeState", h.activeState,
                "wheelSize", d.wheelSize, "polepairs", d.polepairs);
    }

    private Object ueList(String phone) {
        if (phone == null) {
            return res(0, EXPIRED);
        }
        List<Object> list = new ArrayList<>();
        for (CloudData.Device d : devices.values()) {
            CloudData.Holder h = d.holders.get(phone);
            if (h != null) {
                list.add(item(d, h));
            }
        }
        return res(1, "获取成功", list);
    }

    private Object checkUe(String phone, CloudData.Device d) {
        Map<String, Object> bad = known(phone, d);
        if (bad != null) {
            return bad;
        }
        if (d.holders.containsKey(phone)) {
            return res(4, "您已添加该设备");
        }
        if (d.owner != null) {
            return res(5, "该设备已有车主");
        }
        return res(3, "设备可以绑定", map("uetype", d.type, "mac1", d.mac, "mac2", d.mac2));
    }

    private Object checkBind(String phone, CloudData.Device d) {
        if (phone == null) {
            return res(false, EXPIRED);
        }
        if (d == null) {
            return res(false, NO_SN);
        }
        String isBind = d.holders.containsKey(phone) ? "2" : d.owner != null ? "1" : "0";
        return res(true, "", map("iccid", d.iccid, "type", String.valueOf(d.type), "isBind", isBind));
    }

    private void own(CloudData.Device d, String phone) {
        d.owner = phone;
        d.holders.put(phone, new CloudData.Holder(phone, 20));
        System.out.println("[BIND] " + d.sn + " owner " + phone);
    }

    private Object addDevice(String phone, CloudData.Device d) {
        Map<String, Object> bad = known(phone, d);
        if (bad != null) {
            return bad;
        }
        if (d.holders.containsKey(phone)) {
            return res(4, "您已添加该设备");
        }
        if (d.owner != null) {
            return res(3, "该设备已有车主");
        }
        String id = accounts.get(phone).idNumber;
        if (d.realName && id == null) {
            return res(6, "bind id_number");
        }
        if (d.idNumber != null && !d.idNumber.equalsIgnoreCase(id)) {
            return res(9, "input id number's last 6");
        }
        own(d, phone);
        return res(0, "绑定成功");
    }

    private Object lastSix(String last6, CloudData.Device d, String phone) {
        if (phone == null) {
            return res(false, EXPIRED);
        }
        if (d == null) {
            return res(false, NO_SN);
        }
        if (d.owner != null && !d.owner.equals(phone)) {
            return res(false, "该设备已有车主");
        }
        if (last6.length() != 6 || d.idNumber == null || !d.idNumber.toUpperCase().endsWith(last6.toUpperCase())) {
            return res(false, "身份证后六位不正确");
        }
        if (d.owner == null) {
            own(d, phone);
        }
        return res(true, "绑定成功");
    }

    private Object requestAuthorize(String phone, CloudData.Device d) {
        Map<String, Object> bad = known(phone, d);
        if (bad != null) {
            return bad;
        }
        if (d.owner == null) {
            return res(3, "该设备还未被任何用户绑定");
        }
        if (d.holders.containsKey(phone)) {
            return res(4, "您已拥有该设备");
        }
        CloudData.AuthRequest r = null;
        for (CloudData.AuthRequest x : d.requests) {
            if (x.submitter.equals(phone) && x.permission == 0) {
                r = x;
            }
        }
        if (r == null) {
            r = new CloudData.AuthRequest();
            r.submitter = phone;
            d.requests.add(r);
        }
        r.ptime = LocalDateTime.now().format(TIME);
        push(d.owner, "1", "用户" + phone + "请求借用设备" + d.sn);
        return res(0, "借车请求已发送");
    }

    private Object authorizeRecord(String phone, CloudData.Device d, String start) {
        Map<String, Object> bad = known(phone, d);
        if (bad != null) {
            return bad;
        }
        if (!phone.equals(d.owner)) {
            return res(3, "您不是该设备的车主");
        }
        List<Object> list = new ArrayList<>();
        int from = start.matches("\\d+") ? Integer.parseInt(start) : 0;
        for (int k = from; k < d.requests.size(); k++) {
            CloudData.AuthRequest r = d.requests.get(k);
            list.add(map("submitter", r.submitter, "ueSn", d.sn, "ptime", r.ptime, "permission", r.permission));
        }
        return res(0, "", list);
    }

    /** The owner answers a borrow request; the request is named by the borrower's phone. */
    private Object authorizeResult(String phone, CloudData.Device d, String submitter, String result) {
        Map<String, Object> bad = known(phone, d);
        if (bad != null) {
            return bad;
        }
        if (!phone.equals(d.owner)) {
            return res(3, "您不是该设备的车主");
        }
        for (CloudData.AuthRequest r : d.requests) {
            if (r.submitter.equals(submitter) && r.permission == 0) {
                if (!"1".equals(result)) {
                    r.permission = 2;
                    push(submitter, "11", "设备" + d.sn + "的车主拒绝了您的借车请求");
                    return res(0, "已拒绝");
                }
                int slot = freeSlot(d, 1, 12);
                if (slot < 0) {
                    return res(5, "钥匙数量已满");
                }
                r.permission = 1;
                d.holders.put(submitter, new CloudData.Holder(submitter, 21));
                d.keys.put(slot, new CloudData.Key(slot, "", submitter));
                push(submitter, "12", "设备" + d.sn + "的车主同意了您的借车请求");
                return res(0, "已授权");
            }
        }
        return res(4, "没有相关授权请求");
    }

    private Object activate(String phone, CloudData.Device d) {
        Map<String, Object> bad = check(phone, d);
        if (bad != null) {
            return bad;
        }
        d.holders.get(phone).activeState = 2;
        return res(0, "激活成功");
    }

    /** unbsm: i = key|count|sn1|sn2|...| ; replies plain text 1 OK, 2 expired, 0 refused. */
    private Object unbind(String phone, String[] f) {
        if (phone == null) {
            return "2";
        }
        List<CloudData.Device> list = new ArrayList<>();
        for (int k = 2; k < f.length; k++) {
            if (!f[k].isEmpty()) {
                CloudData.Device d = device(f[k]);
                if (d == null || !d.holders.containsKey(phone)) {
                    return "0";
                }
                list.add(d);
            }
        }
        if (list.isEmpty() || !String.valueOf(list.size()).equals(at(f, 1))) {
            return "0";
        }
        for (CloudData.Device d : list) {
            if (phone.equals(d.owner)) {
                d.owner = null;
                d.holders.clear();
                d.keys.clear();
                d.requests.clear();
                d.frame = null;
                for (CloudData.KeyFob k : data.keyFobs) {
                    if (d.sn.equals(k.boundTo)) {
                        k.boundTo = null;
                        k.index = -1;
                    }
                }
            } else {
                d.holders.remove(phone);
                d.keys.values().removeIf(k -> phone.equals(k.userPhoneNum));
            }
            System.out.println("[UNBIND] " + d.sn + " by " + phone);
        }
        return "1";
    }

    private Object ueDetail(String phone, CloudData.Device d) {
        Map<String, Object> bad = known(phone, d);
        return bad != null ? bad : res(0, "", d.detail);
    }

    private Object vehicleTypes(String phone, CloudData.Device d) {
        Map<String, Object> bad = known(phone, d);
        return bad != null ? bad : res(0, "", data.vehicleTypes);
    }

    /** i = key|sn|polepairs|wheelSize|batteryNum|batteryVoltage|batteryCapacity */
    private Object carParameter(String phone, CloudData.Device d, String[] f) {
        Map<String, Object> bad = check(phone, d);
        if (bad != null) {
            return bad;
        }
        try {
            d.polepairs = (int) Double.parseDouble(at(f, 2));
            d.wheelSize = (int) Double.parseDouble(at(f, 3));
        } catch (NumberFormatException e) {
            return res(4, "参数错误");
        }
        d.batteryNum = at(f, 4);
        d.batteryVoltage = at(f, 5);
        d.batteryCapacity = at(f, 6);
        return res(0, "上传成功");
    }

    // ---- keys ----

    private static int freeSlot(CloudData.Device d, int from, int to) {
        for (int k = from; k <= to; k++) {
            if (!d.keys.containsKey(k)) {
                return k;
            }
        }
        return -1;
    }

    private Object queryKeys(String phone, CloudData.Device d) {
        Map<String, Object> bad = check(phone, d);
        if (bad != null) {
            return bad;
        }
        boolean owner = phone.equals(d.owner);
        List<Object> list = new ArrayList<>();
        for (CloudData.Key k : d.keys.values()) {
            if (owner || phone.equals(k.userPhoneNum)) {
                list.add(map("index", k.index, "macAddress", k.macAddress, "userPhoneNum", k.userPhoneNum));
            }
        }
        return res(0, list.isEmpty() ? "暂无钥匙信息" : "", list);
    }

    /** POST rk_synckeylists?i=key|sn|flag, data=[{"index":"0","macAddress":"AABBCCDDEEFF"}] */
    private Object syncKeys(String phone, CloudData.Device d, String form) {
        Map<String, Object> bad = check(phone, d);
        if (bad != null) {
            return bad;
        }
        List<CloudData.Key> keys = new ArrayList<>();
        try {
            for (JsonElement e : new JsonParser().parse(form).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                String mac = o.get("macAddress").getAsString().replace(":", "").toUpperCase();
                if (!mac.matches("[0-9A-F]{12}")) {
                    return res(4, "数据格式错误");
                }
                keys.add(new CloudData.Key(o.get("index").getAsInt(), mac, phone));
            }
        } catch (RuntimeException e) {
            return res(4, "数据格式错误");
        }
        for (CloudData.Key k : keys) {
            CloudData.Key old = d.keys.get(k.index);
            if (!phone.equals(d.owner) && (old == null || !phone.equals(old.userPhoneNum))) {
                return res(3, "无权操作该钥匙");
            }
        }
        for (CloudData.Key k : keys) {
            d.keys.put(k.index, k);
        }
        CloudData.Holder h = d.holders.get(phone);
        h.authStatus = 1;
        h.activeState = 2;
        return res(0, "同步成功");
    }

    private Object deleteKey(String phone, CloudData.Device d, String index) {
        if (phone == null) {
            return res(1, EXPIRED);
        }
        if (d == null || !phone.equals(d.owner)) {
            return res(2, "设备SN号错误");
        }
        if (!index.matches("\\d+") || d.keys.remove(Integer.parseInt(index)) == null) {
            return res(3, "没有相关钥匙信息");
        }
        for (CloudData.KeyFob k : data.keyFobs) {
            if (d.sn.equals(k.boundTo) && k.index == Integer.parseInt(index)) {
                k.boundTo = null;
                k.index = -1;
            }
        }
        return res(0, "删除成功");
    }

    /** get_bluekeyinfo / confirm_bluekey: i = key|fobSn|sn; fobs take server slots 240-245. */
    private Object keyFob(String phone, CloudData.KeyFob fob, CloudData.Device d, boolean confirm) {
        if (phone == null) {
            return res(1, EXPIRED);
        }
        if (fob == null) {
            return res(2, "蓝牙钥匙序列号不存在");
        }
        if (d == null) {
            return res(2, NO_SN);
        }
        if (!phone.equals(d.owner)) {
            return res(3, "您不是该设备的车主");
        }
        if (fob.boundTo != null && !fob.boundTo.equals(d.sn)) {
            return res(4, "该蓝牙钥匙已绑定其他设备");
        }
        int slot = fob.boundTo != null ? fob.index : freeSlot(d, 240, 245);
        if (slot < 0) {
            return res(5, "蓝牙钥匙数量已满");
        }
        if (!confirm) {
            return res(0, "", map("sn", fob.sn, "macAddress", fob.mac, "index", String.valueOf(slot)));
        }
        fob.boundTo = d.sn;
        fob.index = slot;
        d.keys.put(slot, new CloudData.Key(slot, fob.mac.replace(":", "").toUpperCase(), phone));
        return res(0, "蓝牙钥匙绑定成功");
    }

    private Object authorizeCode(String phone, CloudData.Device d) {
        Map<String, Object> bad = known(phone, d);
        if (bad != null) {
            return bad;
        }
        if (d.owner != null && !d.holders.containsKey(phone)) {
            return res(3, "该设备已被其他用户绑定");
        }
        if (d.type == 0) {
            return res(4, "该设备不支持蓝牙");
        }
        byte[] code = new byte[16];
        random.nextBytes(code);
        LocalDateTime now = LocalDateTime.now();
        return res(0, "", map("code", Base64.getEncoder().encodeToString(code), "cTime", now.format(TIME),
                "eTime", now.plusDays(1).format(TIME)));
    }

    // ---- tracker ----

    private Object ueStatus(CloudData.Device d) {
        if (d == null) {
            return res(2, NO_SN);
        }
        CloudData.Position p = d.position != null ? d.position : new CloudData.Position();
        return res(1, "", map("ve", p.speed, "lon", p.lon, "lat", p.lat,
                "status", (d.online ? "1" : "0") + d.fortify, "nickName", d.name, "spiritSn", d.sn,
                "locationTime", LocalDateTime.now().minusMinutes(p.minutesAgo).withNano(0).format(TIME),
                "lt", p.lt, "firmId", d.firmId));
    }

    /** cmdtoue: KQ sets the second status digit to 1, GB to 2; the tracker must be online. */
    private Object command(CloudData.Device d, String cmd) {
        if (d == null) {
            return res(false, NO_SN);
        }
        if (d.type == 1) {
            return res(false, "该设备不支持此指令");
        }
        if (!"KQ".equals(cmd) && !"GB".equals(cmd)) {
            return res(false, "指令无效");
        }
        if (!d.online) {
            return res(false, "设备不在线，指令未送达");
        }
        d.fortify = "KQ".equals(cmd) ? 1 : 2;
        System.out.println("[CMD] " + d.sn + " " + cmd);
        return res(true, "指令已发送");
    }

    private static LocalDateTime pointTime(CloudData.Day day, JsonArray pt) {
        return LocalDate.now().minusDays(day.daysAgo).atTime(LocalTime.parse(pt.get(0).getAsString()));
    }

    /**
     * rkb_ueTrack: i = sn|0[|start[|end]]; no start means today. Locations are "ID-LAT-LON-LT-LON"
     * joined by '|'; hasTrack 2 offers lastTrackDate, the latest earlier day with points.
     */
    private Object track(CloudData.Device d, String start, String end) {
        if (d == null) {
            return res("2", NO_SN);
        }
        LocalDateTime from, to;
        try {
            from = start.isEmpty() ? LocalDate.now().atStartOfDay() : LocalDateTime.parse(start, TIME);
            to = end.isEmpty() ? from.toLocalDate().atTime(23, 59, 59) : LocalDateTime.parse(end, TIME);
        } catch (RuntimeException e) {
            return res("3", "时间格式错误");
        }
        StringBuilder locations = new StringBuilder();
        String first = null, last = null, lastDay = null;
        int id = 0;
        for (CloudData.Day day : d.track) {
            for (JsonArray pt : day.points) {
                LocalDateTime t = pointTime(day, pt);
                if (!t.isBefore(from) && !t.isAfter(to)) {
                    locations.append(locations.length() > 0 ? "|" : "").append(++id).append('-')
                            .append(pt.get(1).getAsString()).append('-').append(pt.get(2).getAsString())
                            .append('-').append(d.position != null ? d.position.lt : 1).append('-')
                            .append(pt.get(2).getAsString());
                    first = first == null || t.format(TIME).compareTo(first) < 0 ? t.format(TIME) : first;
                    last = last == null || t.format(TIME).compareTo(last) > 0 ? t.format(TIME) : last;
                } else if (t.toLocalDate().isBefore(from.toLocalDate())
                        && (lastDay == null || t.format(DAY).compareTo(lastDay) > 0)) {
                    lastDay = t.format(DAY);
                }
            }
        }
        Map<String, Object> m = map("locations", locations.toString(),
                "hasTrack", id > 0 ? "1" : lastDay != null ? "2" : "0", "lastTrackDate", lastDay,
                "startTime", first, "endTime", last);
        return res("1", "", m);
    }

    /** gdh: i = key|sn||days; the days of the last N (30) with track, and today as the end day. */
    private Object trackDays(String phone, CloudData.Device d, String days) {
        if (phone == null) {
            return map("rs", "2");
        }
        if (d == null || !d.holders.containsKey(phone)) {
            return map("rs", "0");
        }
        int n = days.matches("\\d+") ? Integer.parseInt(days) : 30;
        TreeSet<String> gps = new TreeSet<>();
        for (CloudData.Day day : d.track) {
            if (day.daysAgo >= 0 && day.daysAgo < n && !day.points.isEmpty()) {
                gps.add(LocalDate.now().minusDays(day.daysAgo).format(DAY));
            }
        }
        return map("rs", "1", "time", gps.isEmpty() ? null : LocalDate.now().format(DAY), "gps", gps);
    }

    // ---- push, vendor, vehicle data, firmware ----

    private Object bindPush(String phone, String regId) {
        if (phone == null) {
            return res(1, EXPIRED);
        }
        if (regId.isEmpty()) {
            return res(2, "参数错误");
        }
        pushIds.put(regId, phone);
        return res(0, "绑定成功");
    }

    /** rkb_unbind_m_device: i = key|regId, or regId alone. */
    private Object unbindPush(String[] f) {
        if (f.length > 1 && user(f[0]) == null) {
            return res(1, EXPIRED);
        }
        pushIds.remove(f.length > 1 ? f[1] : at(f, 0));
        return res(0, "解绑成功");
    }

    private Object vendorAD(String firmId, String base) {
        return res(0, "", map("badge", 0, "url", vendor(firmId) == null ? "" : base + "vendor/" + firmId));
    }

    /** POST rkb_upData?i=key, data={"type":"0","param":"<hex frame>"}; the frame names its SN. */
    private Object upData(String phone, String form) {
        if (phone == null) {
            return res(1, EXPIRED);
        }
        String hex;
        String sn;
        try {
            hex = new JsonParser().parse(form).getAsJsonObject().get("param").getAsString()
                    .replace(" ", "").toUpperCase();
            StringBuilder s = new StringBuilder();
            for (int k = 2; k < 18; k++) {
                int ch = Integer.parseInt(hex.substring(2 * k, 2 * k + 2), 16);
                if (ch != 0) {
                    s.append((char) ch);
                }
            }
            sn = s.toString();
        } catch (RuntimeException e) {
            return res(2, "数据格式错误");
        }
        CloudData.Device d = device(sn);
        Map<String, Object> bad = check(phone, d);
        if (bad != null) {
            return bad;
        }
        d.frame = hex;
        return res(0, "上传成功");
    }

    private Object downData(String phone, CloudData.Device d) {
        Map<String, Object> bad = check(phone, d);
        return bad != null ? bad : res(0, "", d.frame);
    }

    /** Compares versions such as "010203.04" or "1.2.3" group by group. */
    private static int compareVersions(String x, String y) {
        String[] a = x.split("\\D+"), b = y.split("\\D+");
        for (int k = 0; k < Math.max(a.length, b.length); k++) {
            long p = k < a.length && !a[k].isEmpty() ? Long.parseLong(a[k]) : 0;
            long q = k < b.length && !b[k].isEmpty() ? Long.parseLong(b[k]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    private Object firmwareVersion(String phone, CloudData.Device d, String sVersion, String hVersion, String base) {
        Map<String, Object> bad = check(phone, d);
        if (bad != null) {
            return bad;
        }
        CloudData.Firmware best = null;
        for (CloudData.Firmware fw : data.firmware) {
            if (fw.hardwareVersion.equals(hVersion) && String.valueOf(d.type).equals(fw.ueType)
                    && compareVersions(fw.version, sVersion) > 0
                    && (best == null || compareVersions(fw.version, best.version) > 0)) {
                best = fw;
            }
        }
        if (best == null) {
            return res(0, "已是最新版本");
        }
        return res(0, "发现新版本", map("id", best.id, "ueType", best.ueType, "currentVersion", sVersion,
                "upgradeVersion", best.version, "releaseNote", best.releaseNote, "hardwareVersion", best.hardwareVersion,
                "upgradeAddress", base + "firmware/" + best.id + ".bin", "md5", best.md5 != null ? best.md5 : md5(Base64.getDecoder().decode(best.content)),
                "createTime", best.createTime));
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(bytes)) {
                s.append(String.format("%02x", x));
            }
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
