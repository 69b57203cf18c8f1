package com.welsavel.ignite.dl.remote

import com.welsavel.ignite.dl.remote.models.ApkFetchRequest
import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Where an application's APK is and what it must be, and the APK download itself.
 */
interface IgniteApiApkFetchRemoteService {
    @POST("api/v1/apk")
    fun fetchApk(@Body request: ApkFetchRequest): Call<JsonObject>

    @Streaming
    @GET
    fun download(@Url url: String): Call<ResponseBody>
}
