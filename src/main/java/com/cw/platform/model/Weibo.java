/*
 * Carries an authorization: token, user id, lifetime and the time it was obtained. toString writes
 * these as JSON, the string constructor reads that JSON back, and parceling sends only that one
 * string. The three-argument constructor stamps the current clock time.
 */
package com.cw.platform.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博授权信息。toString() 为 JSON，可由 Weibo(String) 还原
 */
public class Weibo implements Parcelable {

    private String accessToken;
    private String uid;
    /** 有效期，毫秒 */
    private long expiresIn;
    /** 取得授权的时间，毫秒 */
    private long timestamp;

    /**
     * 刚取得的授权，有效期为毫秒
     */
    public Weibo(String accessToken, long expiresIn, String uid) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.uid = uid;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * 由 toString() 的结果还原
     */
    public Weibo(String json) {
        // A string that fails to parse is swallowed, leaving both strings null and both numbers 0.
        try {
            JSONObject obj = new JSONObject(json);
            // A null fallback keeps absent keys null rather than an empty string.
            accessToken = obj.optString("access_token", null);
            uid = obj.optString("uid", null);
            expiresIn = obj.optLong("expires_in");
            // The timestamp is read from the JSON, not the clock, so a restored object keeps its
            // original time.
            timestamp = obj.optLong("timestamp");
        } catch (JSONException ignored) {
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUid() {
        return uid;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            // Putting a null value removes the key, and the string constructor reads a missing key
            // back as null.
            obj.put("access_token", accessToken);
            obj.put("uid", uid);
            obj.put("expires_in", expiresIn);
            obj.put("timestamp", timestamp);
        } catch (JSONException ignored) {
        }
        return obj.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object goes as one JSON string; CREATOR reads it back with exactly one
        // readString.
        dest.writeString(toString());
    }

    public static final Parcelable.Creator<Weibo> CREATOR = new Parcelable.Creator<Weibo>() {
        @Override
        public Weibo createFromParcel(Parcel source) {
            return new Weibo(source.readString());
        }

        @Override
        public Weibo[] newArray(int size) {
            return new Weibo[size];
        }
    };
}
