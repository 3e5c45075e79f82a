/*
 * Keeps one process-wide UserAuthInfo in a static field; TokenInterceptor reads it to log in again
 * when a request gets a 401.
 */
package com.edu.ustc.iai.pg_data_sync.network;

import com.edu.ustc.iai.pg_data_sync.network.dto.UserAuthInfo;

public class OAuthHolder {

    private static UserAuthInfo userAuthInfo;

    public static UserAuthInfo getUserAuthInfo() {
        return userAuthInfo;
    }

    public static void setUserAuthInfo(UserAuthInfo info) {
        userAuthInfo = info;
    }

}
