/*
 * Mutable credentials bean. LoginActivity fills all three fields and keeps the very instance in
 * OAuthHolder, so the same object, password included, serves any later login.
 */
package com.edu.ustc.iai.pg_data_sync.network.dto;

/**
 * The credentials sent to the platform's login.
 */
public class UserAuthInfo {

    private String username;
    private String password;
    private String clientId;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
