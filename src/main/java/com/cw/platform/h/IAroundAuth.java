/*
 * Builds the authorize URL for this login provider and fetches the user's nickname on a new thread
 * through AccountApi.post. It maps results to AuthCallback: network errors, unparsable replies and
 * replies carrying error_code become failures, and otherwise the nickname string is passed.
 */
package com.cw.platform.h;

import android.content.Context;

import com.cw.platform.core.AccountApi;
import com.cw.platform.model.IAround;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.PathConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * 遇见授权登录：授权页地址和取用户信息
 */
public class IAroundAuth {

    private static final String HOST = "http://api.iaround.example";
    /** 授权完成后转向的地址，结果在其 # 之后 */
    public static final String REDIRECT_URI = HOST + "/oauth/callback";
    /** 授权已过期，需重新授权 */
    public static final int TOKEN_EXPIRED = 200006;

    /**
     * response_type=token makes the provider return the token in the redirect's fragment rather
     * than as a code.
     */
    public static String getLoginUrl() {
        return HOST + "/oauth/authorize?client_id=" + PathConfig.appId + "&response_type=token&redirect_uri="
                + REDIRECT_URI;
    }

    /**
     * 在新线程中取遇见用户信息，成功时回调昵称；授权过期时回调 onFailure(200006, ...)
     */
    public static void requestUserInfo(Context ctx, final IAround iaround, final AuthCallback cb) {
        new Thread() {
            @Override
            public void run() {
                String url = HOST + "/user/info?access_token=" + iaround.getAccessToken();
                JSONObject json;
                // The reply is decoded as UTF-8. IOException maps to the network error code and
                // JSONException to the server error code. Each branch returns so the success path
                // is not reached.
                try {
                    json = new JSONObject(new String(AccountApi.post(url, null, null), "UTF-8"));
                } catch (IOException e) {
                    cb.onFailure(ErrorCodes.ERROR_NETWORK, e.toString());
                    return;
                } catch (JSONException e) {
                    cb.onFailure(ErrorCodes.ERROR_SERVER, e.toString());
                    return;
                }
                // Only the presence of error_code decides failure. Code 200006 is passed on as
                // TOKEN_EXPIRED so the caller can re-authorize, and any other code becomes
                // ErrorCodes.TOKEN_ERROR. On success a plain String is passed, "" when nickname is
                // absent.
                if (json.has("error_code")) {
                    int code = json.optInt("error_code");
                    cb.onFailure(code == TOKEN_EXPIRED ? TOKEN_EXPIRED : ErrorCodes.TOKEN_ERROR, json.optString("error"));
                } else {
                    cb.onSuccess(json.optString("nickname"));
                }
            }
        }.start();
    }
}
