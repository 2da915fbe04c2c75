/*
 * Builds the QQ authorize URL and fetches the user's profile on a new thread through
 * AccountApi.post. Network and parse errors map to error codes as in the other auth classes. The
 * reply counts as success only when its ret field is 0, and then the nickname is wrapped in
 * QQUserInfo.
 */
package com.cw.platform.h;

import android.content.Context;

import com.cw.platform.core.AccountApi;
import com.cw.platform.model.QQ;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.PathConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * QQ授权登录：授权页地址和取用户信息
 */
public class QQAuth {

    private static final String HOST = "http://graph.qq.example";

    public static String getLoginUrl() {
        return HOST + "/oauth2.0/authorize?client_id=" + PathConfig.appId + "&response_type=token";
    }

    /**
     * 在新线程中取QQ用户信息，成功时回调 QQUserInfo
     */
    public static void requestUserInfo(Context ctx, final QQ qq, final AuthCallback cb) {
        new Thread() {
            @Override
            public void run() {
                // The profile request needs the open ID as well as the access token.
                String url = HOST + "/user/get_user_info?access_token=" + qq.getAccessToken() + "&openid="
                        + qq.getOpenId();
                JSONObject json;
                try {
                    json = new JSONObject(new String(AccountApi.post(url, null, null), "UTF-8"));
                } catch (IOException e) {
                    cb.onFailure(ErrorCodes.ERROR_NETWORK, e.toString());
                    return;
                } catch (JSONException e) {
                    cb.onFailure(ErrorCodes.ERROR_SERVER, e.toString());
                    return;
                }
                // A missing ret defaults to -1 and fails. Any non-zero ret, e.g. 1, gives
                // TOKEN_ERROR with the reply's msg.
                if (json.optInt("ret", -1) == 0) {
                    cb.onSuccess(new QQUserInfo(json.optString("nickname")));
                } else {
                    cb.onFailure(ErrorCodes.TOKEN_ERROR, json.optString("msg"));
                }
            }
        }.start();
    }
}
