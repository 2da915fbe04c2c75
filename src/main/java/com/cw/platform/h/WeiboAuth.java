/*
 * Builds the Weibo authorize URL and fetches the user on a new thread through AccountApi.post.
 * Unlike the other auth classes, any parsable JSON reply goes to onSuccess wrapped in
 * WeiboUserInfo. The caller detects an invalid token from an id of 0 and the error text. Only
 * network and parse errors reach onFailure.
 */
package com.cw.platform.h;

import android.content.Context;

import com.cw.platform.core.AccountApi;
import com.cw.platform.model.Weibo;
import com.cw.platform.util.ErrorCodes;
import com.cw.platform.util.PathConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * 新浪微博授权登录：授权页地址和取用户信息
 */
public class WeiboAuth {

    private static final String HOST = "http://api.weibo.example";
    /** 授权完成后转向的地址，令牌在其 # 之后 */
    public static final String REDIRECT_URI = HOST + "/oauth2/default.html";

    public static String getLoginUrl() {
        return HOST + "/oauth2/authorize?client_id=" + PathConfig.appId + "&response_type=token&redirect_uri="
                + REDIRECT_URI;
    }

    /**
     * 在新线程中取微博用户信息，回调 WeiboUserInfo（授权无效时其 id 为 0）
     */
    public static void requestUserInfo(Context ctx, final Weibo weibo, final AuthCallback cb) {
        new Thread() {
            @Override
            public void run() {
                String url = HOST + "/2/users/show.json?access_token=" + weibo.getAccessToken() + "&uid="
                        + weibo.getUid();
                try {
                    JSONObject json = new JSONObject(new String(AccountApi.post(url, null, null), "UTF-8"));
                    // An error reply such as {"error":"..."} also ends here, as a WeiboUserInfo
                    // with id 0.
                    cb.onSuccess(new WeiboUserInfo(json));
                } catch (IOException e) {
                    cb.onFailure(ErrorCodes.ERROR_NETWORK, e.toString());
                } catch (JSONException e) {
                    cb.onFailure(ErrorCodes.ERROR_SERVER, e.toString());
                }
            }
        }.start();
    }
}
