/*
 * Static holder for session state shared across the SDK: the logged-in account, channel info,
 * update info, rate config, and one server object for recharge. Fields start as empty objects.
 * Only setAccount replaces a null argument with an empty object. The setters for channel, update
 * and rate info are package-private, so only classes in core can replace them.
 */
package com.cw.platform.core;

import com.cw.platform.model.Account;
import com.cw.platform.model.ChannelInfo;
import com.cw.platform.model.RateConfig;
import com.cw.platform.model.UpdateInfo;
import com.cw.platform.util.StringUtils;

/**
 * 当前会话：登录账号，以及初始化、版本检查和充值中心得到的信息
 */
public class UserSession {

    private static Account account = new Account();
    private static ChannelInfo channelInfo = new ChannelInfo();
    private static UpdateInfo updateInfo = new UpdateInfo();
    private static RateConfig rateConfig = new RateConfig();
    /**
     * getServer returns this same object every time, so callers change it in place rather than
     * replacing it.
     */
    private static final ChannelInfo.Server server = new ChannelInfo.Server();

    /**
     * @return 当前账号，未登录时为空账号
     */
    public static Account getAccount() {
        return account;
    }

    public static void setAccount(Account account) {
        UserSession.account = account == null ? new Account() : account;
    }

    /**
     * Depends only on the current account's session ID, so clearCache and setAccount(null) both
     * reset it.
     */
    public static boolean isLoggedIn() {
        return !StringUtils.isEmpty(account.getSessionId());
    }

    /**
     * Resets only the account. Channel, update and rate info and the server object are kept.
     */
    public static void clearCache() {
        account = new Account();
    }

    public static ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    static void setChannelInfo(ChannelInfo channelInfo) {
        UserSession.channelInfo = channelInfo;
    }

    public static UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    static void setUpdateInfo(UpdateInfo updateInfo) {
        UserSession.updateInfo = updateInfo;
    }

    public static RateConfig getRateConfig() {
        return rateConfig;
    }

    static void setRateConfig(RateConfig rateConfig) {
        UserSession.rateConfig = rateConfig;
    }

    /**
     * @return 充值中心所用的游戏区服
     */
    public static ChannelInfo.Server getServer() {
        return server;
    }
}
