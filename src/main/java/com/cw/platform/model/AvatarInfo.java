/*
 * Holds the avatar upload token and upload address read from a server answer.
 */
package com.cw.platform.model;

import org.json.JSONObject;

/**
 * 头像上传凭证：上传地址和凭证号
 */
public class AvatarInfo extends BaseResponse {
    private final String token;
    private final String uploadUrl;

    /**
     * Absent keys leave empty strings rather than null.
     */
    public AvatarInfo(JSONObject json) {
        token = json.optString("token");
        uploadUrl = json.optString("upload_url");
    }

    public String getToken() {
        return token;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }
}
