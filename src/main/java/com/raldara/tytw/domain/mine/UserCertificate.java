/*
 * Serializable holder for what a login leaves with the client: the login name, an access token
 * with its expiresIn value, a refresh token, a scope and a push token.
 */
package com.raldara.tytw.domain.mine;

import java.io.Serializable;

/**
 * 登录凭证
 */
public class UserCertificate implements Serializable {

    private String loginName;
    private String accessToken;
    /**
     * Stored exactly as set; nothing in this class reads the clock or turns this value into an
     * expiry time.
     */
    private long expiresIn;
    private String refreshToken;
    private String scope;
    private String pushToken;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
