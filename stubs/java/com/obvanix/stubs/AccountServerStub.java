/*
 * Stand-in for the SDK's account and billing server (a sign-in and billing service stand-in, not a
 * rebuild of it): a plain HTTP server on loopback that answers the paths the request classes in
 * com.obvanix.pd.httpResquest post to, in the reply shape PDHttpBase parses:
 * {"status":1|0, "info":<code>, "data":{...}, "msg":"..."}. Accounts, the verification codes it
 * "sends", login tokens, QR logins and pay orders live in memory; every answer is computed from the
 * request and that state. Orders stay unpaid. It also serves the user-centre page (HTML) that the
 * SDK's WebView opens. The tests and the example start it with
 * AccountServerStub.start(18080), the port that src/main/assets/pdsdk_config.properties points at.
 */
package com.obvanix.stubs;

import static com.obvanix.utils.config.PDHttpContants.*;

import com.obvanix.pd.utils.DesUtil;
import com.obvanix.pd.utils.EncryptionUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountServerStub implements HttpHandler {
    // info codes of refused requests (status 0). The screens act on the first three; the others are
    // this stand-in's own, and every refusal carries its text in msg.
    public static final int GUEST_REALNAME_NEEDED = 10111107;
    public static final int LOGIN_REALNAME_NEEDED = 10112209;
    public static final int NEW_PHONE_REALNAME_NEEDED = 10112111;
    public static final int BAD_PARAMS = 20001;
    public static final int BAD_SIGN = 20002;
    public static final int WRONG_CODE = 20003;
    public static final int ACCOUNT_EXISTS = 20004;
    public static final int NO_ACCOUNT = 20005;
    public static final int WRONG_PASSWORD = 20006;
    public static final int BAD_TOKEN = 20007;
    public static final int BAD_ORDER = 20008;
    public static final int OPEN_REALNAME_NEEDED = 10112609;

    // second DES keys of pdseq / pdsign, as PDRegisterRequest and PDRetrieveRequest build them
    private static final String PHONE_SIGN_KEY = "PHONE_SIGN_KEY_PLACEHOLDER";
    private static final String PHONE_SEQ_KEY = "PHONE_SEQ_KEY_PLACEHOLDER";
    private static final String EMAIL_SEQ_KEY = "EMAIL_SEQ_KEY_PLACEHOLDER";

    private static final String[] LOGIN_KEYS = {"id", "recode", "token", "userid", "account", "idcard",
            "isRealName", "create", "isAdUser", "certificate", "aas"};
    private static final List<String> PAY_METHODS = Arrays.asList("alipay", "wechatpay", "unionpay");
    private static final Pattern PAY_PATH = Pattern.compile("/pay/([^/]+)/(create|cashier)/([^/]+)");
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Pattern ID_CARD = Pattern.compile("\\d{15}|\\d{17}[\\dXx]");
    private static final String THREAD = "AccountServerStub:";
    private static final Map<Integer, AccountServerStub> RUNNING = new HashMap<>();

    private final HttpServer server;
    private final Random random = new SecureRandom();
    private final Map<String, Map<String, String>> accounts = new LinkedHashMap<>(); // by userid
    private final Map<String, String> codes = new HashMap<>(); // phone or e-mail -> code sent, until used
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>(); // by order_id
    private final Map<String, String> qrLogins = new HashMap<>(); // uuid -> userid, "" while only scanned
    private final Map<String, String[]> openUsers = new HashMap<>(); // sign-in service access token -> {open_id, nickname}
    private int nextUserId = 10000001;
    private int nextOrder = 1;
    private int realNameFlag; // 0: real name not asked; 1: required; 2: asked, may be skipped

    /** Starts the stand-in on 127.0.0.1:port, or returns the one already running there. */
    public static synchronized AccountServerStub start(int port) {
        AccountServerStub running = RUNNING.get(port);
        if (running != null) {
            return running;
        }
        // One left by another class loader (another Robolectric sandbox) holds the port: stop it.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals(THREAD + port)) {
                t.interrupt();
                try {
                    t.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        try {
            running = new AccountServerStub(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
        RUNNING.put(port, running);
        return running;
    }

    private AccountServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        // started from this daemon thread, the server's own thread is a daemon too and keeps no JVM alive
        Thread keeper = new Thread(() -> {
            server.start();
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                server.stop(0);
            }
        }, THREAD + port);
        keeper.setDaemon(true);
        keeper.start();
    }

    // ---- for tests' own use ----

    /** The code last sent to this phone or e-mail and not used yet, or null. */
    public synchronized String lastCode(String phoneOrEmail) {
        return codes.get(phoneOrEmail);
    }

    /** A copy of the account with this account name, phone, e-mail or userid, or null. */
    public synchronized Map<String, String> account(String key) {
        Map<String, String> a = accounts.containsKey(key) ? accounts.get(key) : find(key);
        return a == null ? null : new HashMap<>(a);
    }

    /** Copies of the pay orders, by order_id, oldest first. */
    public synchronized Map<String, Map<String, String>> orders() {
        Map<String, Map<String, String>> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, String>> e : orders.entrySet()) {
            copy.put(e.getKey(), new HashMap<>(e.getValue()));
        }
        return copy;
    }

    /** The userid that logged this QR uuid in, "" if it was only scanned, null if unknown. */
    public synchronized String qrLogin(String uuid) {
        return qrLogins.get(uuid);
    }

    /** 0: real name not asked; 1: required before a guest registers or an account logs in; 2: asked, may be skipped. */
    public synchronized void setRealNameFlag(int flag) {
        realNameFlag = flag;
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int httpCode = 200;
        String body;
        String type = "application/json";
        try {
            Object reply;
            synchronized (this) {
                String request = read(ex.getRequestBody());
                reply = answer(ex.getRequestURI().getPath(), params(ex.getRequestURI().getRawQuery(), request), ex.getRequestHeaders().getFirst("appkey"), request);
            }
            if (reply == null) {
                httpCode = 404;
                body = "no such path";
            } else {
                body = reply.toString();
                type = reply instanceof String ? "text/html" : type;
            }
        } catch (Exception e) {
            httpCode = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(httpCode, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        return body.toString("UTF-8");
    }

    /** Form body and query, URL-decoded; a missing parameter reads as "". */
    private static Map<String, String> params(String query, String body) throws IOException {
        Map<String, String> p = new HashMap<String, String>() {
            @Override
            public String get(Object key) {
                String v = super.get(key);
                return v == null ? "" : v;
            }
        };
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return p;
    }

    /** The reply for a path, or null when there is no such path. */
    private Object answer(String path, Map<String, String> p, String appkey, String body) throws Exception {
        if (path.startsWith("/account/")) {
            // account posts carry the app key as a header, and some in the body too
            if (appkey == null || appkey.isEmpty() || (p.containsKey("appkey") && !appkey.equals(p.get("appkey")))) {
                return fail(BAD_PARAMS, "appkey 缺失或不符");
            }
            return account(path.substring("/account".length()), p);
        }
        if (path.equals("/usercenter" + PD_QRCODE_URL)) {
            return qrcode(p);
        }
        if (path.startsWith("/usercenter/") && p.get("action").equals("index")) {
            return userCenterPage(p);
        }
        Matcher m = PAY_PATH.matcher(path);
        if (m.matches() && m.group(2).equals("cashier")) {
            // PDDoPostList's shape: data is an array, one entry per pay method
            JSONArray list = new JSONArray();
            String[] names = {"支付宝", "微信支付", "银联支付"};
            for (int i = 0; i < names.length; i++) {
                list.put(new JSONObject().put("type", PAY_METHODS.get(i)).put("name", names[i]));
            }
            return new JSONObject().put("status", 1).put("info", 0).put("data", list);
        }
        if (m.matches()) {
            return createOrder(m.group(1), m.group(3), p);
        }
        if (path.startsWith("/sns/")) {
            return userInfo(path.split("/")[2], p.get("access_token"));
        }
        // the anti-addiction and MyCard verify servers take JSON bodies
        if (path.startsWith("/aas")) {
            return AasServerStub.answer(new JSONObject(body));
        }
        return path.startsWith("/verify/") ? MyCardVerifyStub.answer(path, new JSONObject(body)) : null;
    }

    private Object account(String path, Map<String, String> p) throws Exception {
        String mobile = p.get("mobile");
        Map<String, String> a;
        switch (path) {
            case PD_REGIST_DEVICE_URL: {
                if (p.get("device").isEmpty()) {
                    return fail(BAD_PARAMS, "缺少设备号");
                }
                // one guest account per device
                a = find("device", p.get("device"));
                if (a == null) {
                    a = newAccount("", "");
                    a.put("account", "Guest_" + a.get("id"));
                    a.put("recode", randomText(8));
                    a.put("device", p.get("device"));
                }
                JSONObject refused = certify(a, p, GUEST_REALNAME_NEEDED);
                return refused != null ? refused : signedIn(a, true);
            }
            case PD_REGIST_PHONE_SEND_PHONEMSG_URL:
                return sendCode(mobile, true, signed(p, mobile, PHONEKEY1, PHONE_SIGN_KEY));
            case PD_REGIST_PHONE_URL:
                if (find(mobile) != null) {
                    return fail(ACCOUNT_EXISTS, "该手机号已注册");
                }
                if (!useCode(mobile, p.get("code"))) {
                    return fail(WRONG_CODE, "验证码错误");
                }
                if (p.get("password").isEmpty()) {
                    return fail(BAD_PARAMS, "缺少密码");
                }
                a = newAccount(mobile, p.get("password"));
                a.put("phone", mobile);
                return signedIn(a, true);
            case PD_RETIEVE_SEND_MSG_URL: {
                String acc = p.get("account");
                boolean phone = !acc.contains("@");
                if (find(acc) == null) {
                    return fail(NO_ACCOUNT, "账号不存在");
                }
                return sendCode(acc, phone, signed(p, acc, phone ? PHONEKEY1 : EMAILKEY1, phone ? PHONE_SEQ_KEY : EMAIL_SEQ_KEY));
            }
            case PD_RETIEVE_RESET_URL:
                a = find(p.get("account"));
                if (a == null) {
                    return fail(NO_ACCOUNT, "账号不存在");
                }
                if (!useCode(p.get("account"), p.get("code"))) {
                    return fail(WRONG_CODE, "验证码错误");
                }
                if (p.get("password").isEmpty()) {
                    return fail(BAD_PARAMS, "缺少密码");
                }
                a.put("password", p.get("password"));
                return ok(view(a, "userid", "account"));
            case "/login":
                a = find(p.get("account"));
                if (a == null) {
                    return fail(NO_ACCOUNT, "账号不存在");
                }
                if (a.get("password").isEmpty() || !a.get("password").equals(p.get("password"))) {
                    return fail(WRONG_PASSWORD, "账号或密码错误");
                }
                JSONObject refused = certify(a, p, LOGIN_REALNAME_NEEDED);
                return refused != null ? refused : signedIn(a, true);
            case PD_OPEN_LOGIN_URL:
                return openLogin(p);
            case PD_PHONE_CODE_LOGIN_URL: {
                // the code the phone was sent logs it in; a phone new here gets an account
                if (p.get("code").isEmpty() || !p.get("code").equals(codes.get(mobile))) {
                    return fail(WRONG_CODE, "验证码错误");
                }
                a = find(mobile);
                boolean created = a == null;
                if (created) {
                    a = newAccount(mobile, "");
                    a.put("phone", mobile);
                }
                refused = certify(a, p, created ? NEW_PHONE_REALNAME_NEEDED : LOGIN_REALNAME_NEEDED);
                if (refused != null) {
                    if (created) {
                        accounts.remove(a.get("userid")); // made only once the real name is given
                    }
                    return refused; // the code stays valid for the retry with the real name
                }
                codes.remove(mobile);
                return signedIn(a, true);
            }
            default:
                break;
        }

        // the rest act for a signed-in account: token and userid must match
        a = accounts.get(p.get("userid"));
        if (a == null || !a.get("token").equals(p.get("token"))) {
            return path.startsWith("/usercenter/") || path.equals("/autologin") ? fail(BAD_TOKEN, "登录已失效，请重新登录") : null;
        }
        switch (path) {
            case "/autologin": {
                JSONObject refused = certify(a, p, LOGIN_REALNAME_NEEDED);
                return refused != null ? refused : signedIn(a, false);
            }
            case PD_USER_CENTER_REBIND_PHONE_CODE_URL:
                return mobile.equals(a.get("phone")) ? sendCode(mobile, true, true) : fail(BAD_PARAMS, "不是当前绑定的手机号");
            case PD_USER_CENTER_REBIND_PHONE_URL:
                // the old phone's code frees the account for binding a new phone
                if (!mobile.equals(a.get("phone"))) {
                    return fail(BAD_PARAMS, "不是当前绑定的手机号");
                }
                if (!useCode(mobile, p.get("code"))) {
                    return fail(WRONG_CODE, "验证码错误");
                }
                a.put("phone", "");
                return ok(view(a, "userid", "account", "phone"));
            case PD_USER_CENTER_BIND_PHONE_CODE_URL:
                if (!a.get("phone").isEmpty()) {
                    return fail(BAD_PARAMS, "已绑定手机号");
                }
                return find(mobile) != null ? fail(ACCOUNT_EXISTS, "该手机号已被使用") : sendCode(mobile, true, true);
            case PD_USER_CENTER_BIND_PHONE_URL:
                if (!PHONE.matcher(mobile).matches() || p.get("password").isEmpty()) {
                    return fail(BAD_PARAMS, "格式错误");
                }
                if (find(mobile) != null) {
                    return fail(ACCOUNT_EXISTS, "该手机号已被使用");
                }
                // an account without a password (a guest) gets the one sent; others must send theirs
                if (!a.get("password").isEmpty() && !a.get("password").equals(p.get("password"))) {
                    return fail(WRONG_PASSWORD, "密码错误");
                }
                if (!useCode(mobile, p.get("code"))) {
                    return fail(WRONG_CODE, "验证码错误");
                }
                a.put("password", p.get("password"));
                a.put("phone", mobile);
                return ok(view(a, "userid", "account", "phone"));
            case PD_AAS_CERTIFICATION_URL:
            case PD_AAS_CHANGE_CERTIFICATION_URL:
                // a name and a valid ID number certify the account; the change form replaces them
                if (!ID_CARD.matcher(p.get("idno")).matches() || p.get("name").isEmpty()) {
                    return fail(BAD_PARAMS, "姓名或身份证号错误");
                }
                certify(a, p, 0);
                return ok(view(a, "userid", "idcard", "isRealName", "isAdUser", "aas"));
            case PD_USER_CENTER_CHANGE_PASSWORD_URL:
                if (!a.get("password").equals(p.get("oldpwd"))) {
                    return fail(WRONG_PASSWORD, "原密码错误");
                }
                if (p.get("newpwd").isEmpty()) {
                    return fail(BAD_PARAMS, "缺少新密码");
                }
                a.put("password", p.get("newpwd"));
                return ok(view(a, "userid", "account"));
            default:
                return null;
        }
    }

    /** action qrconfirm records the scan of uuid; qrlogin logs uuid in for the token's account. */
    private JSONObject qrcode(Map<String, String> p) throws Exception {
        String uuid = p.get("uuid");
        if (uuid.isEmpty()) {
            return fail(BAD_PARAMS, "缺少二维码");
        }
        if (p.get("action").equals("qrconfirm")) {
            if (!qrLogins.containsKey(uuid)) {
                qrLogins.put(uuid, "");
            }
            return ok(new JSONObject().put("uuid", uuid));
        }
        if (p.get("action").equals("qrlogin")) {
            Map<String, String> a = p.get("token").isEmpty() ? null : find("token", p.get("token"));
            if (a == null) {
                return fail(BAD_TOKEN, "登录已失效，请重新登录");
            }
            qrLogins.put(uuid, a.get("userid"));
            return ok(new JSONObject().put("uuid", uuid).put("userid", a.get("userid")));
        }
        return fail(BAD_PARAMS, "未知操作");
    }

    /**
     * Open login. The sign-in service (WeChat, QQ, Weibo) stands here too: a WeChat auth code is
     * swapped for an access token, QQ and Weibo send theirs; each access token names one open user
     * (open id and nickname). The certification form names the open id instead of a token.
     */
    private JSONObject openLogin(Map<String, String> p) throws Exception {
        String platform = p.get("platform");
        String openToken = p.get("token");
        Map<String, String> a;
        if (openToken.isEmpty()) {
            a = find("open_id", p.get("open_id"));
            if (a == null) {
                return fail(NO_ACCOUNT, "账号不存在");
            }
        } else {
            if (platform.equals("weixin")) {
                openToken = EncryptionUtils.getMd5Digest("weixin" + openToken);
            }
            String[] user = openUsers.get(openToken);
            if (user == null) {
                user = new String[] {platform + "_" + randomText(12), "nick" + randomCode()};
                openUsers.put(openToken, user);
            }
            a = find("open_id", user[0]);
            if (a == null) {
                a = newAccount(platform + "_" + user[1], "");
                a.put("open_id", user[0]);
                a.put("nickname", user[1]);
            }
        }
        JSONObject reply = certify(a, p, OPEN_REALNAME_NEEDED);
        reply = reply != null ? reply : signedIn(a, true);
        reply.getJSONObject("data").put("open_id", a.get("open_id")).put("open_token", openToken);
        return reply;
    }

    /** The sign-in services' user info for an access token, in each one's shape. */
    private JSONObject userInfo(String platform, String accessToken) throws Exception {
        String[] user = openUsers.get(accessToken);
        if (platform.equals("qq")) {
            return user == null ? new JSONObject().put("ret", -1).put("msg", "invalid token")
                    : new JSONObject().put("ret", 0).put("nickname", user[1]);
        }
        if (user == null) {
            return new JSONObject().put("error", "invalid token");
        }
        return new JSONObject().put(platform.equals("weibo") ? "screen_name" : "nickname", user[1]);
    }

    /** The user-centre page: the account of the token, and buttons that call the SDK's "pd" bridge. */
    private String userCenterPage(Map<String, String> p) {
        Map<String, String> a = accounts.get(p.get("userid"));
        String who = a != null && !a.get("token").isEmpty() && a.get("token").equals(p.get("token"))
                ? "账号：" + a.get("account").replace("&", "&amp;").replace("<", "&lt;") : "登录已失效，请重新登录";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>用户中心</title></head><body><p>" + who
                + "</p><button onclick=\"pd.change()\">切换账号</button> <button onclick=\"pd.exit()\">返回游戏</button></body></html>";
    }

    /** An unpaid order for the amount PDPayRequest sends: minor units, but major units with two places for Alipay. */
    private JSONObject createOrder(String appkey, String method, Map<String, String> p) throws Exception {
        if (!PAY_METHODS.contains(method)) {
            return fail(BAD_ORDER, "不支持的支付方式");
        }
        if (!appkey.equals(p.get("app_id"))) {
            return fail(BAD_ORDER, "app_id 与地址不符");
        }
        BigDecimal fee = number(p.get("total_fee"));
        if (fee != null && method.startsWith("ali")) {
            fee = fee.movePointRight(2);
        }
        if (fee == null || fee.signum() <= 0 || fee.stripTrailingZeros().scale() > 0) {
            return fail(BAD_ORDER, "金额错误");
        }
        Map<String, String> o = newOrder(method, fee.intValue());
        o.put("subject", p.get("subject"));
        o.put("total_fee", p.get("total_fee"));
        o.put("extra", p.get("extra"));
        o.put("device", p.get("pd_device_id"));
        // what the payment SDK is handed for this order
        o.put("payInfo", "out_trade_no=" + o.get("order_id") + "&total_fee=" + p.get("total_fee")
                + "&subject=" + URLEncoder.encode(p.get("subject"), "UTF-8"));
        JSONObject reply = view(o, "order_id", "method", "subject", "total_fee", "amount", "status", "payInfo");
        if (method.equals("wechatpay")) { // what the WeChat app is handed for this order (its PayReq)
            reply.put("partnerid", appkey).put("prepayid", o.get("order_id")).put("package", "Sign=WXPay")
                    .put("noncestr", randomText(16)).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            reply.put("sign", EncryptionUtils.getMd5Digest(reply.getString("prepayid") + reply.getString("noncestr") + reply.getString("timestamp")));
        }
        return ok(reply);
    }

    // ---- state ----

    private Map<String, String> newAccount(String account, String password) {
        Map<String, String> a = new HashMap<>();
        for (String key : new String[] {"recode", "idcard", "phone", "email", "device", "token"}) {
            a.put(key, "");
        }
        String userid = String.valueOf(nextUserId++);
        a.put("id", userid);
        a.put("userid", userid);
        a.put("account", account);
        a.put("password", password);
        a.put("isRealName", "0");
        a.put("isAdUser", "0");
        a.put("aas", "1");
        a.put("create", String.valueOf(System.currentTimeMillis() / 1000));
        accounts.put(userid, a);
        return a;
    }

    private Map<String, String> newOrder(String method, int amount) {
        Map<String, String> o = new HashMap<>();
        o.put("order_id", String.format("PD%d%04d", System.currentTimeMillis(), nextOrder++));
        o.put("method", method);
        o.put("amount", String.valueOf(amount));
        o.put("status", "unpaid");
        orders.put(o.get("order_id"), o);
        return o;
    }

    private Map<String, String> find(String key) {
        if (key.isEmpty()) {
            return null;
        }
        Map<String, String> a = find("account", key);
        a = a != null ? a : find("phone", key);
        return a != null ? a : find("email", key);
    }

    private Map<String, String> find(String field, String value) {
        for (Map<String, String> a : accounts.values()) {
            if (value.equals(a.get(field))) {
                return a;
            }
        }
        return null;
    }

    /**
     * Records a real name sent with the request (idno, name). Returns the refusal when one is
     * required and missing: flag 2 lets a request that sent any idno (the skip button) through.
     */
    private JSONObject certify(Map<String, String> a, Map<String, String> p, int code) throws Exception {
        String idno = p.get("idno");
        if (ID_CARD.matcher(idno).matches() && !p.get("name").isEmpty()) {
            boolean adult = adult(idno);
            a.put("idcard", idno);
            a.put("isRealName", "1");
            a.put("isAdUser", adult ? "1" : "0");
            a.put("aas", adult ? "0" : "1");
            return null;
        }
        if (realNameFlag == 0 || a.get("isRealName").equals("1") || (realNameFlag == 2 && !idno.isEmpty())) {
            return null;
        }
        return fail(code, "请先进行实名认证", new JSONObject().put("certification_flag", String.valueOf(realNameFlag))
                .put("id", a.get("id")).put("recode", a.get("recode")));
    }

    private static boolean adult(String idno) {
        String birth = idno.length() == 18 ? idno.substring(6, 14) : "19" + idno.substring(6, 12);
        try {
            return !LocalDate.parse(birth, DateTimeFormatter.BASIC_ISO_DATE).plusYears(18).isAfter(LocalDate.now());
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** pdseq must decrypt to an encrypted time plus "|a1", and pdsign = md5(account + k2 + device + md5(k1 + pdseq)). */
    private static boolean signed(Map<String, String> p, String account, String k1, String k2) {
        try {
            String seq = p.get("pdseq");
            String inner = new DesUtil(k2).decrypt(seq);
            if (!inner.endsWith("|a1")) {
                return false;
            }
            Long.parseLong(new DesUtil(k1).decrypt(inner.substring(0, inner.length() - "|a1".length())));
            String sign = EncryptionUtils.getMd5Digest(account + k2 + p.get("device") + EncryptionUtils.getMd5Digest(k1 + seq));
            return sign.equals(p.get("pdsign"));
        } catch (Exception e) {
            return false;
        }
    }

    private JSONObject sendCode(String to, boolean phone, boolean signOk) throws Exception {
        if (!(phone ? PHONE : EMAIL).matcher(to).matches()) {
            return fail(BAD_PARAMS, phone ? "手机号格式错误" : "邮箱格式错误");
        }
        if (!signOk) {
            return fail(BAD_SIGN, "签名错误");
        }
        codes.put(to, randomCode());
        return ok(new JSONObject().put(phone ? "mobile" : "email", to));
    }

    private boolean useCode(String to, String code) {
        if (code.isEmpty() || !code.equals(codes.get(to))) {
            return false;
        }
        codes.remove(to);
        return true;
    }

    private JSONObject signedIn(Map<String, String> a, boolean newToken) throws Exception {
        if (newToken || a.get("token").isEmpty()) {
            a.put("token", randomText(32));
        }
        a.put("certificate", String.valueOf(realNameFlag));
        return ok(view(a, LOGIN_KEYS));
    }

    // ---- replies ----

    private static JSONObject view(Map<String, String> from, String... keys) throws Exception {
        JSONObject data = new JSONObject();
        for (String key : keys) {
            data.put(key, from.get(key));
        }
        return data;
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("status", 1).put("info", 0).put("data", data).put("msg", "success");
    }

    private static JSONObject fail(int code, String msg) throws Exception {
        return fail(code, msg, new JSONObject());
    }

    private static JSONObject fail(int code, String msg, JSONObject data) throws Exception {
        return new JSONObject().put("status", 0).put("info", code).put("data", data).put("msg", msg);
    }

    private static BigDecimal number(String s) {
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String randomCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private String randomText(int length) {
        StringBuilder s = new StringBuilder();
        while (s.length() < length) {
            s.append(Integer.toHexString(random.nextInt(16)));
        }
        return s.toString();
    }
}
