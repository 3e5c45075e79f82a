/*
 * Retrofit calls that read school data: classes linked to a teacher, all classes of a school, and
 * the watch and box devices tied to a class. Each reply comes wrapped in HttpResponse.
 */
package com.edu.ustc.iai.pg_data_sync.network;

import com.edu.ustc.iai.pg_data_sync.network.dto.Clazz;
import com.edu.ustc.iai.pg_data_sync.network.dto.Device;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface DataService {

    @GET("api/v1/clazz/relationWithTeacher/{teacherId}")
    Call<HttpResponse<List<Clazz>>> queryTeacherClazz(@Path("teacherId") String teacherId);

    @GET("api/v1/clazz/query/classes/all/{schoolId}")
    Call<HttpResponse<List<Clazz>>> queryAllClassesInSchool(@Path("schoolId") String schoolId);

    @GET("api/v1/device/devices/watch/relationWithClazz/{clazzId}")
    Call<HttpResponse<List<Device>>> queryWatchDevice(@Path("clazzId") String clazzId);

    /**
     * Unlike the watch query, this returns a single Device for the class, not a list.
     */
    @GET("api/v1/device/devices/box/relationWithClazz/{classId}")
    Call<HttpResponse<Device>> queryBoxByClass(@Path("classId") String classId);

}
