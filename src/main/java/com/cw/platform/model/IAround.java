/*
 * Carries the result of an authorization flow: either a token, user id and lifetime, or only an
 * error and its description. toString writes every field as a JSON object, the string constructor
 * reads that JSON back, and parceling reuses this pair by writing and reading a single string. The
 * first constructor stamps the current clock time, so the moment of authorization travels with the
 * lifetime.
 */
package com.cw.platform.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 遇见授权信息（拒绝授权时只有 error 和 error_description）。toString() 为 JSON，可由 IAround(String) 还原
 */
public class IAround implements Parcelable {

    private String accessToken;
    private String uid;
    /** 有效期，毫秒 */
    private long expires;
    /** 取得授权的时间，毫秒 */
    private long timestamp;
    private String error;
    private String errorDescription;

    /**
     * 授权页转回的结果，有效期为毫秒
     */
    public IAround(String accessToken, long expires, String uid, String error, String errorDescription) {
        this.accessToken = accessToken;
        this.expires = expires;
        this.uid = uid;
        this.error = error;
        this.errorDescription = errorDescription;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * 由 toString() 的结果还原
     */
    public IAround(String json) {
        // A string that fails to parse is swallowed, leaving every text field null and both
        // numbers 0.
        try {
            JSONObject obj = new JSONObject(json);
            // A null fallback keeps absent keys null instead of an empty string, so a rejected
            // authorization restores with a null token and uid.
            accessToken = obj.optString("access_token", null);
            uid = obj.optString("uid", null);
            expires = obj.optLong("expires");
            // The timestamp comes from the stored JSON, not the clock, so a restored object keeps
            // its original authorization time.
            timestamp = obj.optLong("timestamp");
            error = obj.optString("error", null);
            errorDescription = obj.optString("error_description", null);
        } catch (JSONException ignored) {
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUid() {
        return uid;
    }

    public long getExpires() {
        return expires;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            // Putting a null value removes the key, so null fields are left out and come back as
            // null through the string constructor.
            obj.put("access_token", accessToken);
            obj.put("uid", uid);
            obj.put("expires", expires);
            obj.put("timestamp", timestamp);
            obj.put("error", error);
            obj.put("error_description", errorDescription);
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
        // The whole object travels as one JSON string; CREATOR must read it back with exactly one
        // readString.
        dest.writeString(toString());
    }

    public static final Parcelable.Creator<IAround> CREATOR = new Parcelable.Creator<IAround>() {
        @Override
        public IAround createFromParcel(Parcel source) {
            // Rebuilds through the JSON constructor, so a bad string yields an object with default
            // fields rather than an exception.
            return new IAround(source.readString());
        }

        @Override
        public IAround[] newArray(int size) {
            return new IAround[size];
        }
    };
}
