/*
 * OkHttp interceptor that renews the bearer token when a response comes back with HTTP 401. It
 * logs in again through UserService with the credentials stored in OAuthHolder. If a non-blank
 * token comes back, it repeats the original request once with that token; otherwise the 401
 * response is passed on unchanged.
 */
package com.edu.ustc.iai.pg_data_sync.network;

import android.text.TextUtils;
import android.util.Log;

import com.edu.ustc.iai.pg_data_sync.network.dto.JwtLoginInfo;
import com.edu.ustc.iai.pg_data_sync.network.dto.UserAuthInfo;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class TokenInterceptor implements Interceptor {

    private static String TAG = "TokenInterceptor";
    /**
     * Set while a login runs and cleared in finally, so it is false again after every getNewToken
     * call.
     */
    private AtomicBoolean mIsTokenExpired = new AtomicBoolean(false);

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        if (isTokenExpired(response)) {
            // 如果Token失效，自动获取新的Token
            String newToken = getNewToken();
            // 确保新Token有效
            if (!TextUtils.isEmpty(newToken)) {
                Log.i(TAG, "get new token");
                request = chain.request().newBuilder()
                        .addHeader("Authorization", "Bearer " + newToken)
                        .build();
                // The first response is closed before proceeding again on the same chain, so its
                // body and connection are released before the retry.
                response.close();
                // 重新请求
                return chain.proceed(request);
            }
        }
        return response;
    }

    /**
     * 认证失败后，重新获取Token
     *
     * @return Token
     */
    private synchronized String getNewToken() {
        // Stays null when no credentials are stored, the reply or its data is null, the token is
        // blank, or the call throws IOException; intercept then returns the 401 response.
        String newToken = null;
        try {
            if (mIsTokenExpired.compareAndSet(false, true)) {
                UserAuthInfo authInfo = OAuthHolder.getUserAuthInfo();
                if (authInfo != null) {
                    authInfo.setClientId("pad-app");
                    HttpResponse<JwtLoginInfo> loginResponse = RetrofitNetwork.getUserService()
                            .login("Org_SCUT_TEST", authInfo).execute().body();
                    if (loginResponse != null && loginResponse.getData() != null) {
                        JwtLoginInfo login = loginResponse.getData();
                        if (StringUtils.isNotBlank(login.getToken())) {
                            newToken = login.getToken();
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mIsTokenExpired.set(false);
        }
        return newToken;
    }

    /**
     * 判断Token是否失效
     *
     * @param response Response
     * @return true表示Token失效
     */
    private static boolean isTokenExpired(Response response) {
        // Only status 401 counts; 403 and other errors are returned as they are.
        return response.code() == 401;
    }
}
