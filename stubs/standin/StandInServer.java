/*
 * Stand-in for the services this SDK talks to, none of which can be had here: the SDK's own server
 * (accounts, sessions, SMS codes, orders, game data, recommended apps, update info, avatars, downloads),
 * the QQ / Weibo / iAround sign-in services and the payment gateways (Shenzhoufu, Yeepay, Alipay,
 * Tenpay, UnionPay). One JDK HttpServer on 127.0.0.1 reached as the JVM's HTTP proxy; in-memory state;
 * every answer is computed from the request that AccountApi, the h package and the pay services send.
 * Billing answers unpaid unless a test's own call (setOrderPaid) pays the order.
 */
package standin;

import com.cw.platform.model.PayType;
import com.cw.platform.util.ErrorCodes;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 替身服务器：SDK 服务器、QQ/微博/爱聊登录服务和支付网关。start() 在空闲端口启动并把 JVM 的 HTTP 代理指向它。
 */
public class StandInServer {

    public static final String APP_ID = "10001";
    public static final String SIGN_KEY = "cw-sign-key";
    private static final String SDK = "http://test.sdk.platform.example/Sdk-Interface/";
    private static final int APP_COUNT = 12;
    private static final int PAGE_SIZE = 5;

    /** 账号 */
    private static class User {
        long id;
        String username, password, nickname, type, phone;
        String avatarUrl = "";
        final List<Map<String, String>> roles = new ArrayList<Map<String, String>>();
    }

    /** 登录服务发出的令牌 */
    private static class Token {
        String service, uid, name;
        long expiresAt;
    }

    /** 订单 */
    private static class Order {
        String orderNo, payType, amount, order, reported;
        long userId;
        boolean paid;
    }

    /** 头像上传凭证 */
    private static class Upload {
        long userId;
        byte[] bytes;
    }

    /** SDK 接口的错误应答 */
    private static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** 一个 HTTP 应答 */
    private static class Reply {
        final int status;
        final String type;
        final byte[] body;
        String location;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static volatile HttpServer server;
    private static final Random random = new Random();
    private static final Map<Long, User> users = new HashMap<Long, User>();
    /** 创玩账号按用户名，第三方账号按 "类型:uid" */
    private static final Map<String, User> names = new HashMap<String, User>();
    private static final Map<String, Long> sessions = new HashMap<String, Long>();
    private static final Map<String, String> smsCodes = new HashMap<String, String>();
    private static final Map<String, Token> tokens = new HashMap<String, Token>();
    private static final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private static final Map<String, Upload> uploads = new HashMap<String, Upload>();
    private static final Map<Long, byte[]> avatars = new HashMap<Long, byte[]>();
    private static int updateType;
    private static String updateMessage = "";
    private static long nextUserId;
    private static int nextOrderNo;

    // ---------------- 测试用的调用 ----------------

    /**
     * 以空的状态在空闲端口启动，并设置 http.proxyHost / http.proxyPort 指向它
     *
     * @return 端口
     */
    public static int start() {
        stop();
        synchronized (StandInServer.class) {
            return startServer();
        }
    }

    private static int startServer() {
        users.clear();
        names.clear();
        sessions.clear();
        smsCodes.clear();
        tokens.clear();
        orders.clear();
        uploads.clear();
        avatars.clear();
        updateType = 0;
        updateMessage = "";
        nextUserId = 100001;
        nextOrderNo = 1;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Reply reply;
                try {
                    reply = route(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = text(500, e.toString());
                }
                if (reply.location != null) {
                    exchange.getResponseHeaders().set("Location", reply.location);
                }
                exchange.getResponseHeaders().set("Content-Type", reply.type);
                exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
                if (reply.body.length > 0) {
                    exchange.getResponseBody().write(reply.body);
                }
                exchange.close();
            }
        });
        server.start();
        int port = server.getAddress().getPort();
        // These properties steer only plain HTTP requests made through the JDK's URL connections
        // to this server; HTTPS requests follow the separate https.proxyHost and https.proxyPort
        // properties, so they are not routed here.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    /** 停止服务并清除代理设置（不持锁：HttpServer.stop 要等处理中的请求） */
    public static void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** 最近发往该手机的短信验证码，没有为 null */
    public static synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** 把订单设为已支付 */
    public static synchronized void setOrderPaid(String orderNo) {
        orders.get(orderNo).paid = true;
    }

    /** 最新版本的升级方式（0不升级、1强制、2建议）和说明 */
    public static synchronized void setUpdate(int type, String message) {
        updateType = type;
        updateMessage = message;
    }

    /** 账号上报的角色数据，每条含 data_type、server_id、role_name、extend */
    public static synchronized List<Map<String, String>> gameData(long userId) {
        User user = users.get(userId);
        return user == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(user.roles);
    }

    /** 使爱聊的令牌过期 */
    public static synchronized void expireIAroundToken(String token) {
        tokens.get(token).expiresAt = 0;
    }

    // ---------------- 分发 ----------------

    private static synchronized Reply route(HttpExchange exchange) throws IOException, JSONException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() == null ? "" : uri.getHost();
        String path = uri.getPath();
        String file = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = parseForm(uri.getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        if (host.endsWith("sdk.platform.example")) {
            if (path.contains("/sdk/")) {
                return sdkAnswer(file, "avatar_upload".equals(file) ? query : parseForm(new String(body, "UTF-8")),
                        body);
            }
            if (path.contains("/download/")) {
                return download(file);
            }
            if (path.contains("/avatar/")) {
                byte[] avatar = avatars.get(parseLong(file.replace(".jpg", "")));
                return avatar == null ? text(404, "no avatar") : new Reply(200, "image/jpeg", avatar);
            }
            return text(404, "not found");
        }
        Map<String, String> form = parseForm(new String(body, "UTF-8"));
        if (host.startsWith("pay.")) {
            return gateway(host, form.isEmpty() ? query : form);
        }
        return signIn(host, path, query, form);
    }

    /** 接口应答 {"code":200,"msg":"","data":{...}}，出错时为错误码和提示 */
    private static Reply sdkAnswer(String action, Map<String, String> p, byte[] body) throws JSONException {
        try {
            JSONObject data = action(action, p, body);
            return data == null ? text(404, "unknown action " + action)
                    : json(new JSONObject().put("code", 200).put("msg", "").put("data", data));
        } catch (Refused r) {
            return json(new JSONObject().put("code", r.code).put("msg", r.getMessage()));
        }
    }

    // ---------------- SDK 服务器 ----------------

    private static JSONObject action(String action, Map<String, String> p, byte[] body) throws JSONException {
        JSONObject data = new JSONObject();
        if ("init".equals(action) || "version".equals(action)) {
            if (!APP_ID.equals(p.get("appid")) || !md5(APP_ID + "|" + SIGN_KEY).equals(p.get("sign"))) {
                throw new Refused(ErrorCodes.ERROR_AUTH, "应用授权失败.");
            }
            if ("init".equals(action)) {
                return data.put("default_server_id", 1).put("rate", 10).put("currency_unit", "元宝");
            }
            return data.put("update_type", updateType).put("update_message", updateMessage)
                    .put("download_url", SDK + "download/game.apk");
        } else if ("register".equals(action)) {
            if (names.containsKey(p.get("username"))) {
                throw new Refused(ErrorCodes.USER_EXISTS, "账号已存在.");
            }
            return login(newUser(p.get("username"), p.get("password"), "chuangwan", p.get("username")), p);
        } else if ("quick_register".equals(action)) {
            String username;
            do {
                username = "cw" + (100000 + random.nextInt(900000));
            } while (names.containsKey(username));
            StringBuilder password = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
            }
            newUser(username, password.toString(), "chuangwan", username);
            return data.put("username", username).put("password", password.toString());
        } else if ("login".equals(action)) {
            User user = names.get(p.get("username"));
            if (user == null || user.password == null || !user.password.equals(p.get("password"))) {
                throw new Refused(ErrorCodes.PASSWORD_ERROR, "账号或密码错误.");
            }
            return login(user, p);
        } else if ("logout".equals(action)) {
            user(p);
            sessions.remove(p.get("session_id"));
            return data;
        } else if ("reset_code".equals(action) || "reset_password".equals(action)) {
            User user = names.get(p.get("username"));
            if (user == null || user.phone == null || !user.phone.equals(p.get("phone"))) {
                throw new Refused(ErrorCodes.PHONE_ERROR, "手机号码与账号不符.");
            }
            if ("reset_code".equals(action)) {
                return sendCode(p.get("phone"));
            }
            checkCode(p);
            user.password = p.get("password");
            return data;
        } else if ("change_password".equals(action)) {
            User user = user(p);
            if (user.password == null || !user.password.equals(p.get("old_password"))) {
                throw new Refused(ErrorCodes.OLD_PASSWORD_ERROR, "原密码错误.");
            }
            user.password = p.get("password");
            return data;
        } else if ("bind_code".equals(action)) {
            user(p);
            return sendCode(p.get("phone"));
        } else if ("bind_phone".equals(action)) {
            User user = user(p);
            checkCode(p);
            user.phone = p.get("phone");
            return data;
        } else if ("collect".equals(action)) {
            Map<String, String> role = new HashMap<String, String>();
            for (String key : new String[]{"data_type", "server_id", "role_name", "extend"}) {
                role.put(key, p.get(key));
            }
            user(p).roles.add(role);
            return data;
        } else if ("recommend".equals(action)) {
            JSONArray apps = new JSONArray();
            int page = (int) parseLong(p.get("page"));
            for (int id = (page - 1) * PAGE_SIZE + 1; page > 0 && id <= Math.min(page * PAGE_SIZE, APP_COUNT); id++) {
                apps.put(new JSONObject().put("id", id).put("name", "推荐游戏" + id)
                        .put("description", "第" + id + "款推荐游戏的介绍")
                        .put("download_url", SDK + "download/app" + id + ".apk"));
            }
            return data.put("page_count", (APP_COUNT + PAGE_SIZE - 1) / PAGE_SIZE).put("apps", apps);
        } else if ("avatar_info".equals(action)) {
            Upload upload = new Upload();
            upload.userId = user(p).id;
            String token = randomHex();
            uploads.put(token, upload);
            return data.put("token", token).put("upload_url", SDK + "sdk/avatar_upload?token=" + token);
        } else if ("avatar_upload".equals(action)) {
            Upload upload = uploads.get(p.get("token"));
            if (upload == null) {
                throw new Refused(ErrorCodes.TOKEN_ERROR, "授权已失效,请重新授权.");
            }
            upload.bytes = body;
            return data;
        } else if ("avatar_submit".equals(action)) {
            User user = user(p);
            Upload upload = uploads.get(p.get("token"));
            if (upload == null || upload.userId != user.id) {
                throw new Refused(ErrorCodes.TOKEN_ERROR, "授权已失效,请重新授权.");
            }
            if (upload.bytes == null) {
                throw new Refused(ErrorCodes.PARAM_ERROR, "头像尚未上传.");
            }
            uploads.remove(p.get("token"));
            avatars.put(user.id, upload.bytes);
            user.avatarUrl = SDK + "avatar/" + user.id + ".jpg?v=" + p.get("token");
            return data.put("avatar_url", user.avatarUrl);
        } else if ("third_login".equals(action) || "iaround_login".equals(action)) {
            Token token = tokens.get(p.get("token"));
            boolean iAround = "iaround_login".equals(action);
            if (token == null || !token.uid.equals(p.get("uid")) || token.expiresAt < System.currentTimeMillis()
                    || iAround != "iaround".equals(token.service)) {
                throw new Refused(ErrorCodes.TOKEN_ERROR, "授权已失效,请重新授权.");
            }
            User user = names.get(token.service + ":" + token.uid);
            if (user == null) {
                user = newUser(token.service + ":" + token.uid, null, token.service, token.name);
            }
            return login(user, p);
        } else if ("card_pay".equals(action)) {
            User user = user(p);
            String payType = p.get("pay_type");
            String channel = "jcard".equals(payType) ? "yeepay"
                    : "cmcc".equals(payType) || "cucc".equals(payType) || "ctcc".equals(payType) ? "shenzhoufu" : null;
            if (channel == null || p.get("card_no") == null || p.get("card_no").length() == 0) {
                throw new Refused(ErrorCodes.PARAM_ERROR, "请求参数错误.");
            }
            Order order = newOrder(user, p);
            String params = "order_id=" + enc(order.orderNo) + "&amount=" + enc(order.amount) + "&card_no="
                    + enc(p.get("card_no")) + "&card_pwd=" + enc(p.get("card_pwd")) + "&pay_type=" + enc(payType);
            return data.put("order_id", order.orderNo).put("channel_code", channel).put("params", params)
                    .put("pay_url", "yeepay".equals(channel) ? "http://pay.yeepay.example/submit"
                            : "http://pay.shenzhoufu.example/gateway");
        } else if ("net_pay".equals(action)) {
            User user = user(p);
            String payType = p.get("pay_type");
            if (!"alipay".equals(payType) && !"tenpay".equals(payType) && !"unionpay".equals(payType)) {
                throw new Refused(ErrorCodes.PARAM_ERROR, "请求参数错误.");
            }
            double amount;
            try {
                amount = Double.parseDouble(p.get("amount"));
            } catch (RuntimeException e) {
                amount = 0;
            }
            if (amount <= 0) {
                throw new Refused(ErrorCodes.PAY_REQUEST_FAILED,
                        PayType.getDisplayName(PayType.valueOf(payType)) + "充值请求失败,请稍后重试.");
            }
            Order order = newOrder(user, p);
            return data.put("url", "http://pay." + payType + ".example/gateway").put("method", "post")
                    .put("param", "order_no=" + enc(order.orderNo) + "&amount=" + enc(order.amount) + "&subject="
                            + enc(p.get("subject")))
                    .put("callback", SDK + "sdk/pay_callback").put("order_no", order.orderNo);
        } else if ("pay_result".equals(action)) {
            User user = user(p);
            Order order = orders.get(p.get("order_no"));
            if (order == null || order.userId != user.id) {
                throw new Refused(ErrorCodes.PARAM_ERROR, "请求参数错误.");
            }
            order.reported = p.get("result");
            return data;
        } else if ("pay_records".equals(action)) {
            long userId = user(p).id;
            JSONArray records = new JSONArray();
            for (Order order : orders.values()) {
                if (order.userId == userId) {
                    records.put(new JSONObject().put("order_no", order.orderNo).put("amount", order.amount)
                            .put("pay_type", order.payType).put("state", order.paid ? "已支付" : "未支付")
                            .put("order", order.order));
                }
            }
            return data.put("records", records);
        }
        return null;
    }

    private static User newUser(String name, String password, String type, String nickname) {
        User user = new User();
        user.id = nextUserId++;
        user.username = name;
        user.password = password;
        user.type = type;
        user.nickname = nickname;
        users.put(user.id, user);
        names.put(name, user);
        return user;
    }

    /** 发出新的会话，应答为账号 */
    private static JSONObject login(User user, Map<String, String> p) throws JSONException {
        String sessionId = randomHex();
        sessions.put(sessionId, user.id);
        String openId = String.valueOf(user.id);
        long timestamp = System.currentTimeMillis() / 1000;
        int serverId = p.get("server_id") == null ? 1 : (int) parseLong(p.get("server_id"));
        return new JSONObject().put("user_id", user.id).put("session_id", sessionId)
                .put("username", user.username).put("nickname", user.nickname).put("open_id", openId)
                .put("ip", "127.0.0.1").put("port", 9000 + serverId).put("timestamp", timestamp)
                .put("sign", md5(openId + "|" + timestamp + "|" + SIGN_KEY)).put("avatar_url", user.avatarUrl)
                .put("status", 0).put("phone_bound", user.phone != null).put("account_type", user.type);
    }

    /** 会话须是本服务发出且仍有效、属于 user_id 的 */
    private static User user(Map<String, String> p) {
        Long owner = sessions.get(p.get("session_id"));
        if (owner == null || owner != parseLong(p.get("user_id"))) {
            throw new Refused(ErrorCodes.SESSION_INVALID, "登录已失效,请重新登录.");
        }
        return users.get(owner);
    }

    private static JSONObject sendCode(String phone) {
        smsCodes.put(phone, String.valueOf(100000 + random.nextInt(900000)));
        return new JSONObject();
    }

    private static void checkCode(Map<String, String> p) {
        String code = smsCodes.get(p.get("phone"));
        if (code == null || !code.equals(p.get("code"))) {
            throw new Refused(ErrorCodes.CODE_ERROR, "验证码错误.");
        }
        smsCodes.remove(p.get("phone"));
    }

    private static Order newOrder(User user, Map<String, String> p) {
        Order order = new Order();
        order.orderNo = "CW" + (1000000 + nextOrderNo++);
        order.userId = user.id;
        order.payType = p.get("pay_type");
        order.amount = p.get("amount");
        order.order = p.get("order");
        orders.put(order.orderNo, order);
        return order;
    }

    private static Reply download(String file) {
        long appId = file.matches("app\\d+\\.apk") ? parseLong(file.substring(3, file.length() - 4)) : 0;
        int size = "game.apk".equals(file) ? 4096 : 2048 + 256 * (int) appId;
        if (!"game.apk".equals(file) && (appId < 1 || appId > APP_COUNT)) {
            return text(404, "no file " + file);
        }
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 31 + file.hashCode());
        }
        return new Reply(200, "application/vnd.android.package-archive", bytes);
    }

    // ---------------- 支付网关 ----------------

    private static Reply gateway(String host, Map<String, String> p) throws JSONException {
        Order order = orders.get(p.containsKey("order_id") ? p.get("order_id") : p.get("order_no"));
        if ("pay.shenzhoufu.example".equals(host)) {
            return json(new JSONObject().put("result", order == null ? 101 : order.paid ? 200 : 102));
        }
        if ("pay.yeepay.example".equals(host)) {
            return json(new JSONObject().put("order_no", p.get("order_id"))
                    .put("status", order == null ? "unknown" : order.paid ? "paid" : "unpaid")
                    .put("amount", order == null ? "" : order.amount));
        }
        if (order == null) {
            return html("<p>订单不存在</p>");
        }
        return html("<p>订单 " + order.orderNo + "，金额 " + order.amount + " 元：" + (order.paid ? "已支付" : "未支付")
                + "</p>");
    }

    // ---------------- 登录服务 ----------------

    private static Reply signIn(String host, String path, Map<String, String> q, Map<String, String> form)
            throws JSONException {
        String user = form.get("user");
        if ("graph.qq.example".equals(host)) {
            // Any non-blank user name signs in here at once, with no password, and that name
            // becomes the nickname; the real QQ login page instead asks for the QQ account's
            // credentials.
            if (path.equals("/oauth2.0/authorize") || path.equals("/oauth2.0/login") && isEmpty(user)) {
                return signInPage("QQ登录", "http://graph.qq.example/oauth2.0/login");
            } else if (path.equals("/oauth2.0/login")) {
                String openId = md5("qq|" + user).toUpperCase();
                String token = issue("qq", openId, user, 7776000);
                return redirect("http://graph.qq.example/oauth2.0/success#&openid=" + openId + "&access_token="
                        + token + "&key=" + md5(token + SIGN_KEY).substring(0, 16) + "&expires_in=7776000");
            } else if (path.equals("/oauth2.0/success")) {
                return html("<meta http-equiv=\"refresh\" content=\"0;url=auth://tauth.qq.com/\"><p>登录成功</p>");
            } else if (path.equals("/user/get_user_info")) {
                Token token = live(q.get("access_token"), "qq");
                return json(token == null || !token.uid.equals(q.get("openid"))
                        ? new JSONObject().put("ret", 100016).put("msg", "access token check failed")
                        : new JSONObject().put("ret", 0).put("nickname", token.name));
            }
        } else if ("api.weibo.example".equals(host)) {
            // As with QQ above, any non-blank user name signs in without a password, unlike the
            // real Weibo authorization page, which asks for the Weibo account's credentials.
            if (path.equals("/oauth2/authorize") || path.equals("/oauth2/login") && isEmpty(user)) {
                return signInPage("微博登录", "http://api.weibo.example/oauth2/login");
            } else if (path.equals("/oauth2/login")) {
                String uid = numericUid("weibo", user);
                return redirect("http://api.weibo.example/oauth2/default.html#access_token="
                        + issue("weibo", uid, user, 2592000) + "&expires_in=2592000&uid=" + uid);
            } else if (path.equals("/oauth2/default.html")) {
                return html("<p>授权完成</p>");
            } else if (path.equals("/2/users/show.json")) {
                Token token = live(q.get("access_token"), "weibo");
                return json(token == null || !token.uid.equals(q.get("uid"))
                        ? new JSONObject().put("error", "invalid_access_token").put("error_code", 21332)
                        : new JSONObject().put("id", Long.parseLong(token.uid)).put("screen_name", token.name));
            }
        } else if ("api.iaround.example".equals(host)) {
            if (path.equals("/oauth/authorize")) {
                return signInPage("爱聊登录", "http://api.iaround.example/oauth/login");
            } else if (path.equals("/oauth/login") && isEmpty(user)) {
                return redirect("http://api.iaround.example/oauth/callback#error=access_denied&error_description="
                        + enc("用户名不能为空"));
            } else if (path.equals("/oauth/login")) {
                String uid = numericUid("iaround", user);
                return redirect("http://api.iaround.example/oauth/callback#access_token="
                        + issue("iaround", uid, user, 86400) + "&expires_in=86400&uid=" + uid);
            } else if (path.equals("/oauth/callback")) {
                return html("<p>授权完成</p>");
            } else if (path.equals("/user/info")) {
                Token token = tokens.get(q.get("access_token"));
                if (token == null || !"iaround".equals(token.service)) {
                    return json(new JSONObject().put("error_code", 200005).put("error", "invalid token"));
                }
                if (token.expiresAt < System.currentTimeMillis()) {
                    return json(new JSONObject().put("error_code", 200006).put("error", "token expired"));
                }
                return json(new JSONObject().put("uid", Long.parseLong(token.uid)).put("nickname", token.name));
            }
        }
        return text(404, "not found");
    }

    private static String issue(String service, String uid, String name, long seconds) {
        Token token = new Token();
        token.service = service;
        token.uid = uid;
        token.name = name;
        token.expiresAt = System.currentTimeMillis() + seconds * 1000;
        String value = randomHex();
        tokens.put(value, token);
        return value;
    }

    /** 该服务发出且未过期的令牌，否则 null */
    private static Token live(String value, String service) {
        Token token = tokens.get(value);
        return token == null || !service.equals(token.service) || token.expiresAt < System.currentTimeMillis()
                ? null : token;
    }

    private static String numericUid(String service, String name) {
        return String.valueOf(1000000000L + Long.parseLong(md5(service + "|" + name).substring(0, 8), 16));
    }

    private static Reply signInPage(String title, String action) {
        return html("<h3>" + title + "</h3><form method=\"post\" action=\"" + action + "\">用户名 "
                + "<input type=\"text\" name=\"user\"/> <input type=\"submit\" value=\"登录\"/></form>");
    }

    // ---------------- 工具 ----------------

    private static Reply redirect(String location) {
        Reply reply = text(302, "");
        reply.location = location;
        return reply;
    }

    private static Reply json(JSONObject json) {
        return new Reply(200, "application/json; charset=UTF-8", utf8(json.toString()));
    }

    private static Reply html(String body) {
        return new Reply(200, "text/html; charset=UTF-8",
                utf8("<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>"));
    }

    private static Reply text(int status, String text) {
        return new Reply(status, "text/plain; charset=UTF-8", utf8(text));
    }

    private static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String s) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : s == null || s.length() == 0 ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String enc(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    private static String randomHex() {
        return md5(Long.toString(random.nextLong()) + System.nanoTime());
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(utf8(s))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
