/*
 * Holds a version check answer: update type, message and download address.
 */
package com.cw.platform.model;

import org.json.JSONObject;

/**
 * 版本检查应答：0未升级、1强制升级、2建议升级
 */
public class UpdateInfo extends BaseResponse {
    private int updateType;
    private String updateMessage;
    private String downloadUrl;

    public UpdateInfo() {
    }

    public UpdateInfo(JSONObject json) {
        // The class note gives 0 as no update, 1 as forced and 2 as suggested; a missing key gives
        // 0, so an incomplete answer reads as no update.
        updateType = json.optInt("update_type");
        updateMessage = json.optString("update_message");
        downloadUrl = json.optString("download_url");
    }

    public int getUpdateType() {
        return updateType;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
