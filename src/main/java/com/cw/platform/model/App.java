/*
 * Holds one recommended app read from a server JSON object; the fields are set once in the
 * constructor and only read afterwards.
 */
package com.cw.platform.model;

import org.json.JSONObject;

/**
 * 推荐的游戏
 */
public class App {
    private final long id;
    private final String name;
    private final String description;
    private final String downloadUrl;

    /**
     * Missing keys do not throw: the id becomes 0 and each text field an empty string.
     */
    public App(JSONObject json) {
        id = json.optLong("id");
        name = json.optString("name");
        description = json.optString("description");
        downloadUrl = json.optString("download_url");
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
