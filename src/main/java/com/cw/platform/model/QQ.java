/*
 * Carries an authorization: open id, access token, key and lifetime in seconds. It is filled
 * through setters, and parceling writes the three strings and the lifetime in a fixed order that
 * CREATOR reads back in that same order.
 */
package com.cw.platform.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * QQ授权信息
 */
public class QQ implements Parcelable {

    private String openId;
    private String accessToken;
    /**
     * key and expiresIn have setters but no getters; they leave the object only through toString
     * and parceling.
     */
    private String key;
    /** 有效期，秒 */
    private long expiresIn;

    public QQ() {
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    @Override
    public String toString() {
        return "QQ [openId=" + openId + ", accessToken=" + accessToken + ", key=" + key + ", expiresIn=" + expiresIn
                + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel: openId, accessToken, key, then expiresIn;
        // changing one side alone shifts every later field.
        dest.writeString(openId);
        dest.writeString(accessToken);
        dest.writeString(key);
        dest.writeLong(expiresIn);
    }

    public static final Parcelable.Creator<QQ> CREATOR = new Parcelable.Creator<QQ>() {
        @Override
        public QQ createFromParcel(Parcel source) {
            // Starts empty and fills each field in the order writeToParcel wrote it.
            QQ qq = new QQ();
            qq.setOpenId(source.readString());
            qq.setAccessToken(source.readString());
            qq.setKey(source.readString());
            qq.setExpiresIn(source.readLong());
            return qq;
        }

        @Override
        public QQ[] newArray(int size) {
            return new QQ[size];
        }
    };
}
