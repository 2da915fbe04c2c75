/*
 * Gives the server ID used at login from the session's channel info: the selected server when one
 * is set, otherwise the channel's default server ID.
 */
package com.cw.platform.core;

import android.content.Context;

import com.cw.platform.model.ChannelInfo;

/**
 * 区服管理：登录时使用的区服
 */
public class ServerManager {

    private static final ServerManager INSTANCE = new ServerManager();

    public static ServerManager getInstance() {
        return INSTANCE;
    }

    /**
     * 选中的区服，未选时为默认区服
     */
    public int getServerId(Context ctx) {
        ChannelInfo channelInfo = UserSession.getChannelInfo();
        if (channelInfo != null && channelInfo.getSelectedServer() != null) {
            return channelInfo.getSelectedServer().getId();
        }
        return channelInfo.getDefaultServerId();
    }
}
