/*
 * Gson fills both strings from a login answer; LoginActivity requires a non-blank token and saves
 * userId.
 */
package com.edu.ustc.iai.pg_data_sync.network.dto;

/**
 * What a successful login returns.
 */
public class JwtLoginInfo {

    private String token;
    private String userId;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
