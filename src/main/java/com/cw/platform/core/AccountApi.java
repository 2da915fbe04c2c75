/*
 * Every call follows one path: a public method lists alternating name and value strings, request
 * starts a new thread, encodeForm turns the pairs into a UTF-8 form body, post sends it and answer
 * reads the JSON reply and calls back on that same thread. A Parser chosen per call converts the
 * reply's data object into a BaseResponse and may store it in UserSession or SharedPrefs before
 * onSuccess; calls with no parser report a bare BaseResponse. Failures arrive as the server's
 * code, ERROR_NETWORK for I/O errors, or ERROR_SERVER for bad JSON or encoding.
 */
package com.cw.platform.core;

import android.content.Context;

import com.cw.platform.callback.LoginCallback;
import com.cw.platform.model.Account;
import com.cw.platform.model.AvatarInfo;
import com.cw.platform.model.BaseResponse;
import com.cw.platform.model.ChannelInfo;
import com.cw.platform.model.PayOrder;
import com.cw.platform.model.PayRecordList;
import com.cw.platform.model.PayResponse;
import com.cw.platform.model.PayType;
import com.cw.platform.model.ProductList;
import com.cw.platform.model.QuickRegisterResponse;
import com.cw.platform.model.RateConfig;
import com.cw.platform.model.UpdateInfo;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.Logger;
import com.cw.platform.util.PathConfig;
import com.cw.platform.util.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * SDK 服务器接口。每个请求以表单 POST 到 PathConfig.serverUrl + "/" + 接口名，
 * 应答为 {"code":200,"msg":"","data":{...}}；code 非 200 时回调 onFailure(code, msg)。
 * 回调在新的工作线程中执行，onSuccess 之前已保存应答带来的会话信息。
 */
public class AccountApi {

    private static final String TAG = AccountApi.class.getSimpleName();

    /**
     * 把应答的 data 转为结果对象
     */
    private interface Parser {
        /**
         * data is never null, since answer passes an empty object when the reply has none; ctx is
         * whatever the request was given.
         */
        BaseResponse parse(Context ctx, JSONObject data);
    }

    /** 登录和注册的应答为账号：保存为当前账号并记下登录方式 */
    private static final Parser ACCOUNT = new Parser() {
        @Override
        public BaseResponse parse(Context ctx, JSONObject data) {
            // The session account is set before the callback sees it; login_type is written only
            // when the account reports a type, otherwise the earlier stored value remains.
            Account account = new Account(data);
            UserSession.setAccount(account);
            if (account.getAccountType() != null) {
                SharedPrefs.getInstance(ctx).putString("login_type", account.getAccountType().name());
            }
            return account;
        }
    };

    public static void initApp(Context ctx, String sign, LoginCallback cb) {
        request(ctx, "init", new String[]{"appid", PathConfig.appId, "sign", sign, "packetid", PathConfig.packetId},
                new Parser() {
                    @Override
                    public BaseResponse parse(Context ctx, JSONObject data) {
                        // One reply fills both the channel info and the rate config in
                        // UserSession, but only the channel info is returned.
                        ChannelInfo channelInfo = new ChannelInfo(data);
                        UserSession.setChannelInfo(channelInfo);
                        UserSession.setRateConfig(new RateConfig(data));
                        return channelInfo;
                    }
                }, cb);
    }

    public static void checkVersion(Context ctx, String sign, LoginCallback cb) {
        request(ctx, "version", new String[]{"appid", PathConfig.appId, "sign", sign, "packetid", PathConfig.packetId},
                new Parser() {
                    @Override
                    public BaseResponse parse(Context ctx, JSONObject data) {
                        UpdateInfo updateInfo = new UpdateInfo(data);
                        UserSession.setUpdateInfo(updateInfo);
                        return updateInfo;
                    }
                }, cb);
    }

    public static void collectGameData(Context ctx, long userId, String sessionId, int dataType, String serverId,
                                       String roleName, String extend, LoginCallback cb) {
        // Null values, such as an absent extend, are left out of the form by encodeForm rather
        // than sent empty.
        request(ctx, "collect", new String[]{"user_id", String.valueOf(userId), "session_id", sessionId,
                "data_type", String.valueOf(dataType), "server_id", serverId, "role_name", roleName,
                "extend", extend}, null, cb);
    }

    public static void login(Context ctx, String username, String password, String serverId, int flag,
                             LoginCallback cb) {
        request(ctx, "login", new String[]{"username", username, "password", password, "server_id", serverId,
                "flag", String.valueOf(flag)}, ACCOUNT, cb);
    }

    public static void register(Context ctx, String username, String password, LoginCallback cb) {
        request(ctx, "register", new String[]{"username", username, "password", password}, ACCOUNT, cb);
    }

    public static void quickRegister(Context ctx, LoginCallback cb) {
        // No pairs gives an empty body, but it is not null, so post still sends POST.
        request(ctx, "quick_register", new String[0], new Parser() {
            @Override
            public BaseResponse parse(Context ctx, JSONObject data) {
                return new QuickRegisterResponse(data);
            }
        }, cb);
    }

    public static void logout(Context ctx, long userId, String sessionId, LoginCallback cb) {
        request(ctx, "logout", new String[]{"user_id", String.valueOf(userId), "session_id", sessionId}, null, cb);
    }

    /**
     * 向账号绑定的手机发送重置密码的验证码
     */
    public static void requestResetCode(Context ctx, String username, String phone, LoginCallback cb) {
        request(ctx, "reset_code", new String[]{"username", username, "phone", phone}, null, cb);
    }

    public static void resetPassword(Context ctx, String username, String phone, String validateCode,
                                     String newPassword, LoginCallback cb) {
        request(ctx, "reset_password", new String[]{"username", username, "phone", phone, "code", validateCode,
                "password", newPassword}, null, cb);
    }

    public static void changePassword(Context ctx, long userId, String sessionId, String oldPassword,
                                      String newPassword, LoginCallback cb) {
        request(ctx, "change_password", new String[]{"user_id", String.valueOf(userId), "session_id", sessionId,
                "old_password", oldPassword, "password", newPassword}, null, cb);
    }

    /**
     * 向要绑定的手机发送验证码
     */
    public static void requestBindCode(Context ctx, long userId, String sessionId, String phone, LoginCallback cb) {
        request(ctx, "bind_code", new String[]{"user_id", String.valueOf(userId), "session_id", sessionId,
                "phone", phone}, null, cb);
    }

    public static void bindPhone(Context ctx, long userId, String sessionId, String phone, String validateCode,
                                 LoginCallback cb) {
        request(ctx, "bind_phone", new String[]{"user_id", String.valueOf(userId), "session_id", sessionId,
                "phone", phone, "code", validateCode}, new Parser() {
            @Override
            public BaseResponse parse(Context ctx, JSONObject data) {
                // Only the in-memory account is marked once the server accepts the code;
                // getAccount() must not be null here.
                UserSession.getAccount().setPhoneBound(true);
                return UserSession.getAccount();
            }
        }, cb);
    }

    public static void queryAvatarInfo(Context ctx, long userId, String sessionId, LoginCallback cb) {
        request(ctx, "avatar_info", new String[]{"user_id", String.valueOf(userId), "session_id", sessionId},
                new Parser() {
                    @Override
                    public BaseResponse parse(Context ctx, JSONObject data) {
                        return new AvatarInfo(data);
                    }
                }, cb);
    }

    /**
     * 把图片数据 POST 到凭证给出的上传地址
     */
    public static void uploadAvatar(Context ctx, long userId, String sessionId, final AvatarInfo info,
                                    final byte[] data, final LoginCallback cb) {
        // Bypasses request: the raw image bytes go straight to the upload address with a null ctx
        // and no parser, so the reply must use the same code/data JSON format and success gives a
        // plain BaseResponse.
        new Thread() {
            @Override
            public void run() {
                answer(null, info.getUploadUrl(), data, "image/jpeg", null, cb);
            }
        }.start();
    }

    public static void submitAvatarResult(Context ctx, long userId, String sessionId, AvatarInfo info,
                                          LoginCallback cb) {
        // Sends the token from the AvatarInfo that queryAvatarInfo produced; the reply's
        // avatar_url, or an empty string if it has none, is stored on the session account.
        request(ctx, "avatar_submit", new String[]{"user_id", String.valueOf(userId), "session_id", sessionId,
                "token", info.getToken()}, new Parser() {
            @Override
            public BaseResponse parse(Context ctx, JSONObject data) {
                UserSession.getAccount().setAvatarUrl(data.optString("avatar_url"));
                return UserSession.getAccount();
            }
        }, cb);
    }

    public static void getRecommendList(Context ctx, int page, LoginCallback cb) {
        request(ctx, "recommend", new String[]{"page", String.valueOf(page)}, new Parser() {
            @Override
            public BaseResponse parse(Context ctx, JSONObject data) {
                return new ProductList(data);
            }
        }, cb);
    }

    /**
     * QQ、微博账号登录，服务器按授权令牌识别其来源
     */
    public static void thirdPartyLogin(Context ctx, String uid, String accessToken, int serverId, int flag,
                                       LoginCallback cb) {
        // serverId is an int here, unlike the String taken by login and iAroundLogin; both are
        // sent as decimal text.
        request(ctx, "third_login", new String[]{"uid", uid, "token", accessToken,
                "server_id", String.valueOf(serverId), "flag", String.valueOf(flag)}, ACCOUNT, cb);
    }

    public static void iAroundLogin(Context ctx, String uid, String accessToken, String serverId, int flag,
                                    LoginCallback cb) {
        request(ctx, "iaround_login", new String[]{"uid", uid, "token", accessToken, "server_id", serverId,
                "flag", String.valueOf(flag)}, ACCOUNT, cb);
    }

    /**
     * 充值卡下单，应答为 PayOrder
     */
    public static void submitCardPay(Context ctx, long userId, String sessionId, PayType cardType, String subject,
                                     String serverId, String amount, String cardNo, String cardPwd, String order,
                                     LoginCallback cb) {
        request(ctx, "card_pay", payParams(userId, sessionId, cardType, subject, serverId, amount, cardNo, cardPwd,
                order), new Parser() {
            @Override
            public BaseResponse parse(Context ctx, JSONObject data) {
                return new PayOrder(data);
            }
        }, cb);
    }

    /**
     * 支付宝、财付通、银联下单，应答为 PayResponse
     */
    public static void payNet(Context ctx, long userId, String sessionId, PayType netType, String subject,
                              String serverId, String amount, String cardNo, String cardPwd, String order,
                              LoginCallback cb) {
        request(ctx, "net_pay", payParams(userId, sessionId, netType, subject, serverId, amount, cardNo, cardPwd,
                order), new Parser() {
            @Override
            public BaseResponse parse(Context ctx, JSONObject data) {
                return new PayResponse(data);
            }
        }, cb);
    }

    public static void reportPayResult(Context ctx, long userId, String sessionId, String serverId, String orderNo,
                                       String result, LoginCallback cb) {
        request(ctx, "pay_result", new String[]{"user_id", String.valueOf(userId), "session_id", sessionId,
                "server_id", serverId, "order_no", orderNo, "result", result}, null, cb);
    }

    public static void getPayRecords(Context ctx, long userId, String sessionId, LoginCallback cb) {
        request(ctx, "pay_records", new String[]{"user_id", String.valueOf(userId), "session_id", sessionId},
                new Parser() {
                    @Override
                    public BaseResponse parse(Context ctx, JSONObject data) {
                        return new PayRecordList(data);
                    }
                }, cb);
    }

    /**
     * The same field set for card and net payment; any null value among them is omitted by
     * encodeForm, and type must not be null because name() is called on it.
     */
    private static String[] payParams(long userId, String sessionId, PayType type, String subject, String serverId,
                                      String amount, String cardNo, String cardPwd, String order) {
        return new String[]{"user_id", String.valueOf(userId), "session_id", sessionId, "pay_type", type.name(),
                "subject", subject, "server_id", serverId, "amount", amount, "card_no", cardNo, "card_pwd", cardPwd,
                "order", order};
    }

    /**
     * Nothing is checked before the thread starts; building the body, the network call and the
     * callback all run on the new thread.
     */
    private static void request(final Context ctx, final String action, final String[] params, final Parser parser,
                                final LoginCallback cb) {
        new Thread() {
            @Override
            public void run() {
                try {
                    answer(ctx, PathConfig.serverUrl + "/" + action, encodeForm(params),
                            "application/x-www-form-urlencoded; charset=UTF-8", parser, cb);
                } catch (UnsupportedEncodingException e) {
                    // Java requires UTF-8 support, so this branch is not expected to run.
                    cb.onFailure(ErrorCodes.ERROR_SERVER, e.toString());
                }
            }
        }.start();
    }

    /**
     * 发出请求并把应答交给回调（在调用者的线程中）
     */
    private static void answer(Context ctx, String url, byte[] body, String contentType, Parser parser,
                               LoginCallback cb) {
        BaseResponse response;
        try {
            // The whole reply is decoded as UTF-8 first; text that is not a JSON object raises
            // JSONException and is reported as ERROR_SERVER.
            JSONObject json = new JSONObject(new String(post(url, body, contentType), "UTF-8"));
            // A missing or non-numeric code reads as 0, which is not 200, so it is reported as a
            // failure with code 0.
            int code = json.optInt("code");
            if (code != 200) {
                cb.onFailure(code, json.optString("msg"));
                return;
            }
            JSONObject data = json.optJSONObject("data");
            // parse runs inside the try, so a JSONException thrown by a parser is reported as
            // ERROR_SERVER.
            response = parser == null ? new BaseResponse() : parser.parse(ctx, data == null ? new JSONObject() : data);
        } catch (IOException e) {
            Logger.e(TAG, url + " " + e);
            cb.onFailure(ErrorCodes.ERROR_NETWORK, e.toString());
            return;
        } catch (JSONException e) {
            Logger.e(TAG, url + " " + e);
            cb.onFailure(ErrorCodes.ERROR_SERVER, e.toString());
            return;
        }
        // Reached only after parsing completed; each request gets at most one callback, here or in
        // one of the onFailure branches.
        cb.onSuccess(response);
    }

    private static byte[] encodeForm(String[] params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // Walks pairs: i is a name and i+1 its value; a trailing name without a value is ignored
        // and a null value drops its pair. Example: {"page","2","x",null} encodes to page=2. Only
        // values are URL-encoded, names are sent as given.
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] == null) {
                continue;
            }
            // The builder's length tells the first pair apart, so '&' goes only between pairs.
            sb.append(sb.length() == 0 ? "" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        return sb.toString().getBytes("UTF-8");
    }

    /**
     * POST body（为 null 时 GET）到 url，返回应答内容
     */
    public static byte[] post(String url, byte[] body, String contentType) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 15 s to connect and 30 s to read; a timeout is an IOException and so reaches callers
            // of answer as ERROR_NETWORK.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Without a body no method is set, so the connection's default GET is used.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            // Any status other than 200, including other 2xx codes, is thrown as an IOException.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns a non-positive count; the bytes are returned raw for the
            // caller to decode.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            // disconnect runs on every exit, including the exception paths.
            conn.disconnect();
        }
    }
}
