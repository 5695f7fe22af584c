/*
 * Holds an access token and an expiry number. AuthService stores the expiry as an absolute
 * millisecond time, and clear resets both fields.
 */
package com.ixvetia.vmall.sdk.android.huawei.auth;

/**
 * 访问令牌实体
 *
 */
public class Token {
    private String mAccessToken;
    private long mExpiresIn = 0;

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    public long getExpiresIn() {
        return mExpiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.mExpiresIn = expiresIn;
    }

    /**
     * Parses the text and stores it unchanged, with no current time added; non-numeric text throws
     * NumberFormatException.
     */
    public void setExpiresIn(String expiresIn) {
        mExpiresIn = Long.parseLong(expiresIn);
    }

    /**
     * 清除令牌及有效期
     */
    public void clear() {
        mAccessToken = null;
        mExpiresIn = 0L;
    }
}
