package com.edu.ustc.iai.pg_data_sync.network;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit on one OkHttpClient that renews the session on a 401 (TokenInterceptor). The
 * platform's base URL is the setting platform.url.
 */
public class RetrofitNetwork {

    private static final String BASE_URL = System.getProperty("platform.url", "http://127.0.0.1:18080/");

    private static final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(new OkHttpClient.Builder().addInterceptor(new TokenInterceptor()).build())
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    private static final UserService userService = retrofit.create(UserService.class);
    private static final DataService dataService = retrofit.create(DataService.class);

    public static UserService getUserService() {
        return userService;
    }

    public static DataService getDataService() {
        return dataService;
    }
}
