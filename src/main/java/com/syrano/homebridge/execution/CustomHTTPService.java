/*
 * Retrofit API with two calls: a GET, relative to the base URL, for the latest version data as
 * JSON, and a multipart POST to /collectFeedback with device info, stack trace text and one file.
 */
package com.syrano.homebridge.execution;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface CustomHTTPService {

    @GET("?device_type=android")
    Call<JsonObject> getLastVersionCodeResponse();

    @Multipart
    @POST("/collectFeedback")
    Call<ResponseBody> sendReport(
            @Part("deviceInfo") RequestBody deviceInformation,
            @Part("garbageInfo") RequestBody stacktraceInfo,
            @Part MultipartBody.Part file);

}
