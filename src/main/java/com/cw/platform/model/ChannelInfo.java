/*
 * Holds the default server id and, when the answer names one, the selected game server, both read
 * from one JSON answer.
 */
package com.cw.platform.model;

import org.json.JSONObject;

/**
 * 初始化时取得的应用信息：默认区服和选中的区服
 */
public class ChannelInfo extends BaseResponse {

    /**
     * 游戏区服
     */
    public static class Server {
        private int id;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    private int defaultServerId;
    private Server selectedServer;

    /**
     * Empty instance: default server id 0 and no selected server.
     */
    public ChannelInfo() {
    }

    public ChannelInfo(JSONObject json) {
        defaultServerId = json.optInt("default_server_id");
        // The selected server stays null unless the key is present, so callers must check for
        // null; a present but non-numeric value gives id 0.
        if (json.has("server_id")) {
            selectedServer = new Server();
            selectedServer.setId(json.optInt("server_id"));
        }
    }

    public int getDefaultServerId() {
        return defaultServerId;
    }

    public Server getSelectedServer() {
        return selectedServer;
    }
}
