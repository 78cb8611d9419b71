/*
 * Stand-in for the SDK's own server (sign-in, accounts, billing, user info, friends, push, logs),
 * which is not part of this project and can't be had. It runs on the JDK alone
 * (com.sun.net.httpserver) and keeps everything in memory: accounts it created, tokens, verify
 * codes and SMS bind orders it issued, passwords, user info, friends and orders.
 * Billing always answers unpaid: no order is ever marked paid, a status query says "unpaid",
 * and the diamond balance starts at 0, so a consume answers "charge".
 * It ignores the `code` signature parameter the SDK appends to every request.
 *
 * Start: java stubs/server/AlriTraStandInServer.java PORT   (binds 127.0.0.1:PORT)
 * From Java: AlriTraStandInServer s = AlriTraStandInServer.start(0); s.port(); s.url(); s.stop();
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlriTraStandInServer {

    /** Number the device texts for a one-key SMS; no SMS can reach this stand-in (see smsArrived). */
    static final String SMS_PORT = "10690000";
    static final int MAX_ACCOUNTS_PER_MOBILE = 5;
    static final double NEARBY_METERS = 50000;
    /** Password parameters: read from a POST form only, never from the URL. */
    static final List<String> PASSWORDS = Arrays.asList("password", "passWord", "passwd", "newPwd");
    static final Pattern CONTENT_LENGTH = Pattern.compile("(?im)^content-length:\\s*(\\d+)");

    static class Account {
        String userId, token, authorCode, password, appId = "", mobile = "", nickName = "", deviceId = "",
                snsId = "", legacyKey = "", headUrl = "", pushToken = "";
        boolean guest, mustChangePassword;
        int diamonds, reports;
        Double latitude, longitude;
        final Map<String, String> info = new LinkedHashMap<>();
        final Set<String> friends = new LinkedHashSet<>(), friendRequests = new LinkedHashSet<>();
    }

    static class Code { String code, bindUserId; }

    static class BindOrder { String id, forUserId, state = "waiting", userId; }

    static class Order { String id, userId, prodId, prodName, prodCount, prodOrderId, chargeType, state = "unpaid"; }

    private final HttpServer http;
    private final ServerSocket front;
    private final Set<Socket> relayed = Collections.synchronizedSet(new HashSet<Socket>());
    private final Random random = new Random();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, BindOrder> bindOrders = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final Map<String, Function<Map<String, String>, String>> routes = new HashMap<>();
    private int nextUserId = 10001, nextOrder = 1;
    private String base;

    public static void main(String[] args) throws IOException {
        AlriTraStandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("AlriTra stand-in server listening on " + s.url());
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static AlriTraStandInServer start(int port) throws IOException {
        return new AlriTraStandInServer(port);
    }

    private AlriTraStandInServer(int port) throws IOException {
        addRoutes();
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.start();
        daemon(() -> {
            while (!front.isClosed()) {
                try { relay(front.accept()); } catch (IOException e) { /* closed by stop() */ }
            }
        });
    }

    public int port() { return front.getLocalPort(); }

    public String url() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        try {
            front.close();
            synchronized (relayed) { for (Socket s : relayed) s.close(); }
        } catch (IOException ignored) { }
        http.stop(0);
    }

    // ---- front door: the JDK's HttpServer refuses a request target starting with "//" (400), but the
    // SDK builds friend URLs as server + "/open/...". Each connection is relayed to the HttpServer with
    // the leading slashes of every request line merged (bodies go by Content-Length); responses pass
    // through unchanged. ----

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in relay");
        t.setDaemon(true);
        t.start();
    }

    private void relay(final Socket client) throws IOException {
        final Socket up = new Socket("127.0.0.1", http.getAddress().getPort());
        relayed.add(client);
        relayed.add(up);
        daemon(() -> {
            try {
                InputStream in = up.getInputStream();
                OutputStream out = client.getOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) { out.write(buf, 0, n); out.flush(); }
            } catch (IOException ignored) {
            } finally {
                try { client.close(); up.close(); } catch (IOException ignored) { }
                relayed.remove(client);
                relayed.remove(up);
            }
        });
        daemon(() -> {
            try {
                InputStream in = new BufferedInputStream(client.getInputStream());
                OutputStream out = up.getOutputStream();
                for (String head; (head = readHead(in)) != null; ) {
                    int sp = head.indexOf(' ');
                    head = head.substring(0, sp + 1) + head.substring(sp + 1).replaceFirst("^/{2,}", "/");
                    out.write(head.getBytes("ISO-8859-1"));
                    Matcher cl = CONTENT_LENGTH.matcher(head);
                    long left = cl.find() ? Long.parseLong(cl.group(1)) : 0;
                    byte[] buf = new byte[8192];
                    for (int n; left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0; left -= n) out.write(buf, 0, n);
                    out.flush();
                }
                up.shutdownOutput();
            } catch (IOException ignored) {
            }
        });
    }

    /** Request line and headers up to the blank line, or null at the end of the stream. */
    private static String readHead(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) >= 0; ) {
            sb.append((char) c);
            if (sb.length() >= 4 && sb.substring(sb.length() - 4).equals("\r\n\r\n")) return sb.toString();
        }
        return null;
    }

    // ---- helpers for tests (the server itself never calls them) ----

    /** The verify code last sent to this mobile and not used yet (it is also printed, as the SMS would show it). */
    public synchronized String verifyCode(String mobile) {
        Code c = codes.get(mobile);
        return c == null ? null : c.code;
    }

    /**
     * An uplink SMS can't reach this stand-in: a test calls this to say the SMS of a bind order
     * (getSmsBindCode / getGuestBindCode) arrived from this mobile. Returns false for an unknown
     * or already settled order.
     */
    public synchronized boolean smsArrived(String bindOrderId, String mobile) {
        BindOrder o = bindOrders.get(bindOrderId);
        if (o == null || !o.state.equals("waiting")) return false;
        if (o.forUserId == null) {
            List<Account> same = byMobile(mobile);
            Account a = same.isEmpty() ? newAccount(false, "") : same.get(0);
            a.mobile = mobile;
            o.userId = a.userId;
            o.state = "bound";
        } else if (byMobile(mobile).size() >= MAX_ACCOUNTS_PER_MOBILE) {
            o.state = "limit";
        } else {
            accounts.get(o.forUserId).mobile = mobile;
            o.userId = o.forUserId;
            o.state = "bound";
        }
        return true;
    }

    /** Sets a user's diamond balance (it starts at 0; the server never raises it). */
    public synchronized void setDiamonds(String userId, int diamonds) { accounts.get(userId).diamonds = diamonds; }

    /** Makes token logins of this user answer 19 until its password is changed. */
    public synchronized void requirePasswordChange(String userId) { accounts.get(userId).mustChangePassword = true; }

    /** Parameters of every request received on this path (e.g. "open/v4/log/report"); a body that is not a form is under "body". */
    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> l = received.get(path);
        return l == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(l);
    }

    // ---- HTTP ----

    private synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/").replaceAll("^/", "");
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            p.keySet().removeAll(PASSWORDS);
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) parseForm(new String(body, "UTF-8"), p);
            else if (body.length > 0) p.put("body", new String(body, "UTF-8"));
            if (!received.containsKey(path)) received.put(path, new ArrayList<Map<String, String>>());
            received.get(path).add(p);
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";

            if (path.equals("analytics/upload")) {
                send(ex, 200, "application/json", res(0, "", "count", countElements(String.valueOf(p.get("body")))));
            } else if (path.equals("pay/h5")) {
                send(ex, 200, "text/html", payPage(p.get("order")));
            } else if (path.startsWith("pic/") && pictures.containsKey(path.substring(4))) {
                send(ex, 200, "image/jpeg", pictures.get(path.substring(4)));
            } else if (path.startsWith("open/v3/friend/")) {
                send(ex, 200, "application/json", friend(path.substring(15), p));
            } else if (routes.containsKey(path)) {
                send(ex, 200, "application/json", routes.get(path).apply(p));
            } else {
                send(ex, 404, "application/json", js(m("error", m("code", 404, "info", "no such path: /" + path))));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json", js(m("error", m("code", 500, "info", String.valueOf(e)))));
        }
    }

    private static void send(HttpExchange ex, int status, String type, Object body) throws IOException {
        byte[] b = body instanceof byte[] ? (byte[]) body : ((String) body).getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=utf-8"));
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            if (!p.containsKey(k)) p.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    // ---- JSON building (no library: maps, lists, strings, numbers, booleans) ----

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static String js(Object v) {
        if (v == null) return "null";
        if (v instanceof Number || v instanceof Boolean) return v.toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
                sb.append(sb.length() == 0 ? "{" : ",").append(js(String.valueOf(e.getKey()))).append(':').append(js(e.getValue()));
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        }
        if (v instanceof Collection) {
            for (Object o : (Collection<?>) v) sb.append(sb.length() == 0 ? "[" : ",").append(js(o));
            return sb.length() == 0 ? "[]" : sb.append(']').toString();
        }
        sb.append('"');
        for (char c : v.toString().toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c == '\n') sb.append("\\n");
            else if (c == '\r') sb.append("\\r");
            else if (c == '\t') sb.append("\\t");
            else if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    /** {"result":{"code":code,"info":info, ...kv}} */
    static String res(int code, String info, Object... kv) { return js(m("result", result(code, info, m(kv)))); }

    static Map<String, Object> result(int code, String info, Map<String, Object> extra) {
        Map<String, Object> r = m("code", code, "info", info);
        r.putAll(extra);
        return r;
    }

    /** Top-level elements of a JSON array body. */
    static int countElements(String s) {
        int depth = 0, n = 0;
        boolean str = false, any = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (str) { if (c == '\\') i++; else if (c == '"') str = false; continue; }
            if (c == '"') str = true;
            if (c == '[' || c == '{') depth++;
            else if (c == ']' || c == '}') depth--;
            else if (c == ',' && depth == 1) n++;
            if (depth >= 1 && !Character.isWhitespace(c) && !(depth == 1 && c == '[')) any = true;
        }
        return any ? n + 1 : 0;
    }

    // ---- accounts ----

    private String hex(int chars) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < chars) sb.append(Integer.toHexString(random.nextInt(16)));
        return sb.toString();
    }

    private Account newAccount(boolean guest, String appId) {
        Account a = new Account();
        a.userId = String.valueOf(nextUserId++);
        a.token = hex(32);
        a.authorCode = hex(16);
        a.password = hex(8);
        a.guest = guest;
        a.appId = appId == null ? "" : appId;
        accounts.put(a.userId, a);
        return a;
    }

    private Account byToken(String token) {
        for (Account a : accounts.values()) if (a.token.equals(token)) return a;
        return null;
    }

    private List<Account> byMobile(String mobile) {
        List<Account> l = new ArrayList<>();
        for (Account a : accounts.values()) if (!a.mobile.isEmpty() && a.mobile.equals(mobile)) l.add(a);
        return l;
    }

    private Account find(String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (Account a : accounts.values()) {
            String v = field.equals("snsId") ? a.snsId : field.equals("nickName") ? a.nickName
                    : field.equals("legacyKey") ? a.legacyKey : a.deviceId;
            if (value.equals(v)) return a;
        }
        return null;
    }

    /** The account named by userId whose authorCode matches, or null. */
    private Account auth(Map<String, String> p) {
        Account a = accounts.get(p.get("userId"));
        return a != null && a.authorCode.equals(p.get("authorCode")) ? a : null;
    }

    private static String name(Account a) {
        return !a.nickName.isEmpty() ? a.nickName : (a.guest ? "游客" : "用户") + a.userId;
    }

    private static boolean validMobile(String s) { return s != null && s.matches("1\\d{10}"); }

    /** An account as others see it; own = true adds the mobile, for the lists of one phone's accounts. */
    private Map<String, Object> brief(Account a, boolean own) {
        Map<String, Object> b = m("userId", a.userId, "userName", name(a), "headUrl", a.headUrl);
        if (own) b.put("mobile", a.mobile);
        return b;
    }

    /** The LoginInfo fields (LoginResult maps the whole result onto LoginInfo). */
    private String login(Account a, Map<String, String> p) {
        String appId = p.get("appId") != null && !p.get("appId").isEmpty() ? p.get("appId") : a.appId;
        List<Object> list = new ArrayList<>();
        for (Account o : byMobile(a.mobile)) {
            Map<String, Object> b = brief(o, true);
            b.put("token", o.token);
            list.add(b);
        }
        return res(0, "登录成功", "appId", appId, "userId", a.userId, "userName", name(a), "authorCode", a.authorCode,
                "token", a.token, "mobile", a.mobile, "userPwd", a.password, "snsId", a.snsId, "snsName", "",
                "snsPic", a.headUrl, "snsSex", "", "exitSDK", "", "disableDuokuAds", false, "userList", list);
    }

    /** Sends (prints) a new verify code to mobile; bindUserId: the account the mobile gets bound to once it is checked. */
    private String issueCode(String mobile, String bindUserId) {
        Code c = new Code();
        c.code = String.format("%06d", random.nextInt(1000000));
        c.bindUserId = bindUserId;
        codes.put(mobile, c);
        System.out.println("[stand-in SMS] to " + mobile + ": verify code " + c.code);
        return res(0, "验证码已发送", "mobile", mobile);
    }

    /** Uses up the code sent to mobile if vcode matches it. */
    private Code takeCode(String mobile, String vcode) {
        Code c = codes.get(mobile);
        if (c == null || vcode == null || !c.code.equals(vcode)) return null;
        codes.remove(mobile);
        return c;
    }

    private String bindOrder(String forUserId) {
        BindOrder o = new BindOrder();
        o.id = hex(16);
        o.forUserId = forUserId;
        bindOrders.put(o.id, o);
        return res(0, "", "port", SMS_PORT, "sms", "BD" + o.id, "bindOrderId", o.id);
    }

    private Account guest(Map<String, String> p) {
        Account a = find("deviceId", p.get("deviceId"));
        if (a == null || !a.guest) {
            a = newAccount(true, p.get("appId"));
            a.deviceId = p.get("deviceId") == null ? "" : p.get("deviceId");
        }
        return a;
    }

    private String loginConfig(Map<String, String> p) {
        String sdks = p.get("clientSdk") != null && !p.get("clientSdk").isEmpty() ? p.get("clientSdk") : "tyAccount,tyGuest";
        List<Object> l = new ArrayList<>();
        for (String s : sdks.split(","))
            if (!s.trim().isEmpty())
                l.add(m("name", s.trim(), "label", s.trim().equals("tyGuest") ? "游客登录" : s.trim().equals("tyAccount") ? "手机号登录" : s.trim(), "force", false));
        return res(0, "", "local", true, "snsIdVisible", false, "account", true, "tips", "", "sdks", l);
    }

    private String snsLogin(Map<String, String> p) {
        String sns = p.get("snsId");
        if (sns == null || sns.isEmpty()) return res(1, "缺少snsId");
        Account a = find("snsId", sns);
        if (a == null) {
            a = newAccount(false, p.get("appId"));
            a.snsId = sns;
            a.deviceId = p.get("deviceId") == null ? "" : p.get("deviceId");
        }
        return login(a, p);
    }

    private void addRoutes() {
        // -- UserService --
        routes.put("", p -> report(p));
        routes.put("open/v4/user/getLoginType", this::loginConfig);
        routes.put("open/v4/sdk/util/login/getLoginType", this::loginConfig);
        routes.put("open/v4/user/createGuest", p -> {
            Account a = guest(p);
            return res(0, "", "token", a.token, "userId", a.userId);
        });
        routes.put("open/v3/user/createGuest", p -> login(guest(p), p));
        routes.put("open/v4/user/loginByToken", p -> {
            Account a = byToken(p.get("token"));
            if (a == null) return res(17, "token失效");
            if (a.mustChangePassword) return res(19, "请修改密码后再登录");
            return login(a, p);
        });
        routes.put("open/v4/user/bindByTyID", p -> {
            Account a = accounts.get(p.get("alritraId"));
            if (a == null || !a.password.equals(p.get("passwd"))) return res(1, "账号或密码错误");
            String mobile = p.get("mobile");
            if (mobile == null || mobile.isEmpty()) return res(0, "验证成功", "token", a.token);
            if (!validMobile(mobile)) return res(1, "手机号格式错误");
            issueCode(mobile, a.userId);
            return res(0, "验证码已发送", "token", a.token, "mobile", mobile);
        });
        routes.put("open/v4/user/listUser", p -> {
            Account a = byToken(p.get("token"));
            if (a == null) return res(17, "token失效");
            List<Object> l = new ArrayList<>();
            for (Account o : a.mobile.isEmpty() ? Collections.singletonList(a) : byMobile(a.mobile)) l.add(brief(o, true));
            return res(0, "", "userList", l);
        });
        routes.put("open/v4/user/sendSmsVerifyCode", p -> {
            String mobile = p.get("mobile"), whatfor = p.get("whatfor");
            if (!validMobile(mobile)) return res(1, "手机号格式错误", "mobile", mobile);
            if ("set_password".equals(whatfor) && byMobile(mobile).isEmpty()) return res(1, "该手机号未注册", "mobile", mobile);
            Account a = accounts.get(p.get("userId"));
            return issueCode(mobile, "register".equals(whatfor) && a != null && a.mobile.isEmpty() ? a.userId : null);
        });
        routes.put("open/v4/user/checkSmsVerifyCode", p -> {
            String mobile = p.get("mobile");
            Code c = takeCode(mobile, p.get("vcode"));
            if (c == null) return res(1, "验证码错误");
            Account a = c.bindUserId != null ? accounts.get(c.bindUserId) : null;
            if (a == null) {
                List<Account> same = byMobile(mobile);
                a = same.isEmpty() ? newAccount(false, p.get("appId")) : same.get(0);
            } else if (!mobile.equals(a.mobile) && byMobile(mobile).size() >= MAX_ACCOUNTS_PER_MOBILE) {
                return res(1, "手机号绑定账号已超过上限");
            }
            a.mobile = mobile;
            return res(0, "", "token", a.token, "userId", a.userId);
        });
        routes.put("open/v4/user/getSmsBindCode", p -> bindOrder(null));
        routes.put("open/v4/user/getGuestBindCode", p -> {
            Account a = accounts.get(p.get("userId"));
            if (a == null || !a.token.equals(p.get("token"))) return res(17, "token失效");
            String pw = p.get("passwd");
            if (pw != null && !pw.isEmpty() && !pw.equals(a.password)) return res(1, "密码错误");
            return bindOrder(a.userId);
        });
        routes.put("open/v4/user/checkSmsBindCode", p -> {
            BindOrder o = bindOrders.get(p.get("bindOrderId"));
            if (o == null) return res(2, "绑定单不存在");
            if (o.state.equals("limit")) return res(1, "手机号绑定账号已超过上限");
            if (o.state.equals("waiting")) return res(3, "尚未收到短信");
            return res(0, "", "token", accounts.get(o.userId).token, "userId", o.userId);
        });
        routes.put("open/v4/user/checkPassword", p -> {
            String uid = p.get("userId"), mobile = p.get("mobile");
            for (Account a : accounts.values())
                if ((uid == null || uid.isEmpty() || a.userId.equals(uid)) && (a.mobile.equals(mobile) || a.userId.equals(mobile))
                        && a.password.equals(p.get("password")))
                    return res(0, "", "token", a.token, "userId", a.userId);
            return res(1, "账号或密码错误");
        });
        routes.put("open/v4/user/changePassword", p -> setPassword(p.get("mobile"), p.get("vcode"), p.get("password")));
        routes.put("open/v4/360user/info", p -> res(1, "未知的access_token"));

        // -- UserService, SDK 6 calls --
        routes.put("open/v6/user/sendSmsCode", p -> validMobile(p.get("mobile")) ? issueCode(p.get("mobile"), null) : res(1, "手机号格式错误"));
        routes.put("open/v6/user/accountExistCheck", p -> {
            Account a = find("snsId", p.get("snsId"));
            return res(0, "", "exist", a != null, "userId", a == null ? "" : a.userId);
        });
        routes.put("open/v6/user/deviceAccountExistCheck", p -> {
            List<Object> l = new ArrayList<>();
            for (Account a : accounts.values()) if (!a.deviceId.isEmpty() && a.deviceId.equals(p.get("deviceId"))) l.add(brief(a, true));
            return js(m("code", 0, "exist", !l.isEmpty(), "result", result(0, "", m("userList", l))));
        });
        routes.put("open/v6/user/bindBySnsId", p -> {
            Account a = accounts.get(p.get("userId"));
            String sns = p.get("snsId");
            if (sns == null || sns.isEmpty()) return res(1, "缺少snsId");
            if (a == null || !a.password.equals(p.get("passwd"))) return res(1, "账号或密码错误");
            Account other = find("snsId", sns);
            if (other != null && other != a) return res(1, "该第三方账号已绑定其他账号");
            a.snsId = sns;
            return login(a, p);
        });
        routes.put("open/v6/user/unbindMobile", p -> {
            // The SDK sends the new phone as vcode and the new phone's verify code as extra.
            String mobile = p.get("mobile"), newMobile = p.get("vcode");
            if (takeCode(newMobile, p.get("extra")) == null) return res(1, "验证码错误");
            boolean done = false;
            for (Account a : byMobile(mobile))
                if (a.password.equals(p.get("passwd"))) { a.mobile = newMobile; done = true; }
            if (!done) return res(1, "账号或密码错误");
            List<Object> l = new ArrayList<>();
            for (Account o : byMobile(mobile)) l.add(brief(o, true));
            return res(0, "解绑成功", "userList", l);
        });
        routes.put("open/v6/user/login/loginByUserName", p -> {
            Account a = find("nickName", p.get("nickName"));
            if (a == null) { List<Account> l = byMobile(p.get("nickName")); a = l.isEmpty() ? null : l.get(0); }
            if (a == null || !a.password.equals(p.get("passWord"))) return res(1, "用户名或密码错误");
            return login(a, p);
        });
        routes.put("open/v6/user/regist/checkUserName", p -> {
            String n = p.get("nickName");
            if (n == null || n.isEmpty()) return res(1, "用户名为空");
            return find("nickName", n) != null ? res(1, "用户名已存在") : res(0, "用户名可用");
        });
        routes.put("open/v6/user/regist/createUserByName", p -> {
            String n = p.get("nickName"), mobile = p.get("mobile"), pw = p.get("password");
            if (n == null || n.isEmpty() || pw == null || pw.isEmpty()) return res(1, "用户名或密码为空");
            if (find("nickName", n) != null) return res(1, "用户名已存在");
            if (takeCode(mobile, p.get("vcode")) == null) return res(1, "验证码错误");
            Account a = newAccount(false, p.get("appId"));
            a.nickName = n;
            a.mobile = mobile;
            a.password = pw;
            a.deviceId = p.get("deviceId") == null ? "" : p.get("deviceId");
            return login(a, p);
        });
        routes.put("open/v6/user/regist/changePassword", p -> setPassword(p.get("mobile"), p.get("vcode"), p.get("passWord")));
        routes.put("open/v6/user/accountInfoCheck", p -> byMobile(p.get("mobile")).isEmpty() ? res(1, "账号不存在") : res(0, "账号存在"));

        // -- ApiHelper calls and LoginServiceV3 --
        routes.put("open/v6/user/LoginBySnsId", this::snsLogin);
        routes.put("open/v3/user/processSnsId", this::snsLogin);
        routes.put("open/v3/user/accountLogin", p -> {
            // Old (v3) accounts are keyed by the DES-encoded id as sent; the stand-in never decodes it.
            String key = p.get("userId"), pw = p.get("passwd");
            if (key == null || key.isEmpty() || pw == null || pw.isEmpty()) return res(1, "账号或密码为空");
            Account a = find("legacyKey", key);
            if (a == null) {
                a = newAccount(false, p.get("appId"));
                a.legacyKey = key;
                a.password = pw;
            } else if (!a.password.equals(pw)) {
                return res(1, "账号或密码错误");
            }
            return login(a, p);
        });

        // -- GameUtilService (success bodies never contain "error"/"exception"; failures do) --
        routes.put("open/v3/user/setUserInfo", p -> {
            Account a = auth(p);
            if (a == null) return gameUtilError();
            for (String k : new String[]{"platform", "name", "sex", "trueName", "phoneNumber", "idcardno", "address"})
                if (p.get(k) != null) a.info.put(k, p.get(k));
            if (p.get("headUrl") != null) a.headUrl = p.get("headUrl");
            return res(0, "保存成功", "userId", a.userId);
        });
        routes.put("open/v3/user/getUserInfo", p -> {
            Account a = auth(p);
            if (a == null) return gameUtilError();
            Map<String, Object> r = result(0, "", m("userId", a.userId, "userName", name(a), "mobile", a.mobile, "headUrl", a.headUrl));
            r.putAll(a.info);
            return js(m("result", r));
        });
        routes.put("open/v3/user/uploadPreHead", p -> {
            Account a = auth(p);
            if (a == null || p.get("headUrl") == null || p.get("headUrl").isEmpty()) return gameUtilError();
            a.headUrl = p.get("headUrl");
            return res(0, "头像已设置", "headUrl", a.headUrl);
        });
        routes.put("open/v3/user/uploadHead", p -> {
            Account a = auth(p);
            String url = savePicture(a, p.get("head"));
            if (url == null) return gameUtilError();
            a.headUrl = url;
            return res(0, "头像已上传", "headUrl", url);
        });
        routes.put("open/v3/user/uploadLifePic", p -> {
            String url = savePicture(auth(p), p.get("pic"));
            return url == null ? gameUtilError() : res(0, "照片已上传", "picUrl", url);
        });

        // -- push, logs --
        routes.put("open/v3/push/feedPushToken", p -> {
            Account a = auth(p);
            if (a == null || p.get("token") == null || p.get("token").isEmpty()) return js(m("result", m("code", "1", "info", "推送token未保存")));
            a.pushToken = p.get("token");
            return js(m("result", m("code", "0", "info", "")));
        });
        routes.put("open/v4/log/report", p -> res(0, ""));
        routes.put("open/v4/log/feedback", p -> res(0, ""));

        // -- DiamondService: billing answers unpaid --
        routes.put("open/v4/pay/charge", this::charge);
        routes.put("open/v4/pay/consume", this::consume);
        routes.put("open/v3/pay/consume", this::consume);
        routes.put("open/v4/pay/order", p -> {
            String type = p.get("chargeType");
            if (!"wxwap".equals(type) && !"wxh5".equals(type)) return res(1, "不支持的支付方式");
            return order(p, p.get("prodId"), p.get("prodName"), type);
        });
        routes.put("open/v3/pay/buyDiamond", p -> auth(p) == null ? res(1, "用户未登录")
                : order(p, p.get("diamondId"), p.get("diamondName"), "wxh5"));
        routes.put("open/v3/pay/querystatus", p -> {
            Order o = orders.get(p.get("platformOrderId"));
            if (o == null) return res(2, "订单不存在");
            return res(1, o.state.equals("cancelled") ? "订单已取消" : "订单未支付", "platformOrderId", o.id,
                    "chargeType", o.chargeType, "state", o.state);
        });
        routes.put("open/v3/pay/request", p -> {
            Order o = orders.get(p.get("platformOrderId"));
            return o == null ? res(2, "订单不存在") : res(1, "支付未完成", "platformOrderId", o.id, "state", o.state);
        });
        routes.put("open/v3/pay/cancelorder", p -> {
            Order o = orders.get(p.get("platformOrderId"));
            if (o == null) return res(1, "订单不存在");
            o.state = "cancelled";
            return res(0, "订单已取消", "platformOrderId", o.id);
        });
        routes.put("open/v3/pay/diamondlist", p -> {
            Account a = auth(p);
            if (a == null) return res(1, "用户未登录");
            List<Object> l = new ArrayList<>();
            for (int n : new int[]{6, 30, 98})
                l.add(m("id", "diamond_" + n, "name", n + "钻石", "count", n, "price", n + ".00"));
            return res(0, "", "diamonds", l, "balance", a.diamonds);
        });
        routes.put("open/ve/pay/query_order_relationship", p -> {
            List<Object> l = new ArrayList<>();
            for (Order o : orders.values())
                if (o.userId.equals(p.get("userId")))
                    l.add(m("platformOrderId", o.id, "prodId", o.prodId, "chargeType", o.chargeType, "state", o.state));
            return res(0, "", "orders", l);
        });
    }

    private String setPassword(String mobile, String vcode, String password) {
        if (password == null || password.isEmpty()) return res(1, "密码为空");
        List<Account> same = byMobile(mobile);
        if (same.isEmpty()) return res(1, "该手机号未注册");
        if (takeCode(mobile, vcode) == null) return res(1, "验证码错误");
        for (Account a : same) { a.password = password; a.mustChangePassword = false; }
        return res(0, "密码修改成功");
    }

    private static String gameUtilError() { return js(m("error", m("code", 1, "info", "userId/authorCode invalid or data missing"))); }

    private String savePicture(Account a, String base64) {
        if (a == null || base64 == null || base64.isEmpty()) return null;
        try {
            String key = a.userId + "-" + hex(8);
            pictures.put(key, Base64.getMimeDecoder().decode(base64));
            return base + "pic/" + key;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ---- billing ----

    private String charge(Map<String, String> p) {
        if (!accounts.containsKey(p.get("userId"))) return res(1, "用户未登录");
        List<Object> types = new ArrayList<>();
        types.add(m("paytype", "wxwap", "isDefault", 1, "switchPay", false));
        types.add(m("paytype", "wxh5", "isDefault", 0, "switchPay", false));
        return js(m("cmd", "charge", "result", result(0, "", m("prodId", p.get("prodId"), "prodName", p.get("prodName"),
                "prodCount", p.get("prodCount"), "prodOrderId", p.get("prodOrderId"), "store_payment", types))));
    }

    private String consume(Map<String, String> p) {
        Account a = accounts.get(p.get("userId"));
        if (a == null) return res(1, "用户未登录");
        int count = Math.max(1, number(p.get("prodCount"), 1));
        if (a.diamonds < count) return charge(p);
        a.diamonds -= count;
        return js(m("cmd", "consume", "result", result(0, "兑换成功", m("prodId", p.get("prodId"),
                "prodCount", String.valueOf(count), "prodOrderId", p.get("prodOrderId"), "diamonds", a.diamonds))));
    }

    private String order(Map<String, String> p, String prodId, String prodName, String chargeType) {
        if (!accounts.containsKey(p.get("userId"))) return res(1, "用户未登录");
        if (prodId == null || prodId.isEmpty()) return res(1, "缺少prodId");
        Order o = new Order();
        o.id = "SO" + System.currentTimeMillis() + "-" + nextOrder++;
        o.userId = p.get("userId");
        o.prodId = prodId;
        o.prodName = prodName;
        o.prodCount = p.get("prodCount");
        o.prodOrderId = p.get("prodOrderId");
        o.chargeType = chargeType;
        orders.put(o.id, o);
        String page = base + "pay/h5?order=" + o.id;
        Map<String, Object> payData = m("deeplink", page, "mweb_url", page, "h5Host", base);
        return res(0, "", "chargeInfo", m("platformOrderId", o.id, "chargeType", chargeType, "prodId", prodId,
                "prodOrderId", o.prodOrderId, "chargeData", payData), "payData", payData);
    }

    private String payPage(String id) {
        Order o = orders.get(id);
        String body = o == null ? "订单不存在" : "订单 " + html(o.id) + "<br>商品 " + html(o.prodId) + " " + html(o.prodName)
                + "<br>支付方式 " + html(o.chargeType) + "<br>状态 " + html(o.state)
                + "<p>This stand-in server takes no payment: the order stays unpaid.</p>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Pay</title></head><body>" + body + "</body></html>";
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- friends: server + "/open/v3/friend/<name>" ----

    private String friend(String name, Map<String, String> p) {
        Account me = auth(p);
        if (me == null) return res(1, "userId/authorCode无效");
        List<Object> l = new ArrayList<>();
        if (name.equals("friendList") || name.equals("friendRequestList")) {
            for (String id : name.equals("friendList") ? me.friends : me.friendRequests) l.add(brief(accounts.get(id), false));
            return res(0, "", name.equals("friendList") ? "friends" : "requests", l);
        }
        if (name.equals("friendContact")) {
            List<String> phones = Arrays.asList(String.valueOf(p.get("phones")).split(","));
            for (Account a : accounts.values())
                if (a != me && !a.mobile.isEmpty() && phones.contains(a.mobile)) {
                    Map<String, Object> b = brief(a, true);
                    b.put("isFriend", me.friends.contains(a.userId));
                    l.add(b);
                }
            return res(0, "", "friends", l);
        }
        if (name.equals("friendNearby")) {
            try {
                me.latitude = Double.valueOf(p.get("latitude"));
                me.longitude = Double.valueOf(p.get("longitude"));
            } catch (RuntimeException e) {
                return res(1, "位置无效");
            }
            List<Account> near = new ArrayList<>();
            for (Account a : accounts.values()) if (a != me && a.latitude != null && distance(me, a) <= NEARBY_METERS) near.add(a);
            near.sort((x, y) -> Double.compare(distance(me, x), distance(me, y)));
            for (Account a : near) {
                Map<String, Object> b = brief(a, false);
                b.put("distance", Math.round(distance(me, a)));
                l.add(b);
            }
            return res(0, "", "friends", l);
        }
        if (name.equals("rank")) {
            // The only per-user number this server holds is the diamond balance: type "friend" ranks
            // the user and friends, any other type all users; start/end are 1-based positions.
            List<Account> all = new ArrayList<>();
            for (Account a : accounts.values()) if (!"friend".equals(p.get("type")) || a == me || me.friends.contains(a.userId)) all.add(a);
            all.sort((x, y) -> y.diamonds - x.diamonds);
            int start = number(p.get("start"), 1), end = Math.min(number(p.get("end"), 10), all.size());
            for (int i = Math.max(start, 1); i <= end; i++) {
                Map<String, Object> b = brief(all.get(i - 1), false);
                b.put("rank", i);
                b.put("score", all.get(i - 1).diamonds);
                l.add(b);
            }
            return res(0, "", "type", p.get("type"), "ranks", l);
        }
        String uid = p.get("friend_uid");
        Account other = uid == null ? null : accounts.get(uid);
        if (other == null || other == me) return res(1, "用户不存在");
        if (name.equals("addFriend")) {
            if (me.friends.contains(uid)) return res(1, "已经是好友");
            other.friendRequests.add(me.userId);
            return res(0, "好友请求已发送");
        }
        if (name.equals("confirmFriend")) {
            if (!me.friendRequests.remove(uid)) return res(1, "没有该好友请求");
            if (!"1".equals(p.get("is_agree"))) return res(0, "已拒绝");
            me.friends.add(uid);
            other.friends.add(me.userId);
            return res(0, "已添加好友");
        }
        if (name.equals("delFriend")) {
            if (!me.friends.remove(uid)) return res(1, "不是好友");
            other.friends.remove(me.userId);
            return res(0, "已删除好友");
        }
        return res(1, "no such friend call: " + name);
    }

    private static int number(String s, int otherwise) {
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return otherwise; }
    }

    /** Great-circle distance in meters. */
    private static double distance(Account a, Account b) {
        double la1 = Math.toRadians(a.latitude), la2 = Math.toRadians(b.latitude), dLo = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    // ---- report host: GET / with act=api.reportUser, answers {"retcode","retmsg"} (1 = reported) ----

    private String report(Map<String, String> p) {
        if (!"api.reportUser".equals(p.get("act"))) return js(m("retcode", 0, "retmsg", "unknown act"));
        String sign = md5("reports.example-api-userid=" + p.get("userid") + "accused_userid=" + p.get("accused_userid")
                + "clientid=" + p.get("clientid") + "gameid=" + p.get("gameid") + "type=" + p.get("type") + "-reports.example-api");
        if (!sign.equalsIgnoreCase(String.valueOf(p.get("sign")))) return js(m("retcode", 3, "retmsg", "签名错误"));
        Account a = accounts.get(p.get("accused_userid"));
        if (!accounts.containsKey(p.get("userid")) || a == null) return js(m("retcode", 2, "retmsg", "用户不存在"));
        a.reports++;
        return js(m("retcode", 1, "retmsg", "举报成功"));
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
