/*
 * Mutable holder for a login record's open id, server ip and port, timestamp, sign string and
 * start flag, with one getter and setter per field and a toString that prints all six; none of the
 * setters validates or links the values.
 */
package com.cw.platform.open;

public class CwLogin {
    /**
     * Until a setter runs, the string fields are null, port and timestamp are zero, and start is
     * false.
     */
    private String openId;
    private String ip;
    private int port;
    private long timestamp;
    private String sign;
    private boolean start;


    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public boolean isStart() {
        return start;
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    @Override
    public String toString() {
        return "CwLogin [openId=" + openId + ", ip=" + ip + ", port=" + port
                + ", timestamp=" + timestamp + ", sign=" + sign + ", start="
                + start + "]";
    }
}
