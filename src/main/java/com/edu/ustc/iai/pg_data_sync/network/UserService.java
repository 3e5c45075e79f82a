/*
 * Retrofit calls for users: login posts the UserAuthInfo body to an organisation-scoped auth path
 * and returns JwtLoginInfo, and getTeacherInfo fetches one teacher by id. TokenInterceptor uses
 * login to refresh tokens.
 */
package com.edu.ustc.iai.pg_data_sync.network;

import com.edu.ustc.iai.pg_data_sync.network.dto.JwtLoginInfo;
import com.edu.ustc.iai.pg_data_sync.network.dto.Teacher;
import com.edu.ustc.iai.pg_data_sync.network.dto.UserAuthInfo;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface UserService {

    @POST("api/v1/auth/{org}/user-auth")
    Call<HttpResponse<JwtLoginInfo>> login(@Path("org") String org, @Body UserAuthInfo authInfo);

    @GET("api/v1/teacher/{teacherId}")
    Call<HttpResponse<Teacher>> getTeacherInfo(@Path("teacherId") String teacherId);

}
