/*
 * Retrofit interface for three cloud calls: a paged device list that needs an Authorization
 * header, a password login and an SMS login. Each call suspends and returns the Retrofit Response,
 * so callers read the status code and body themselves. The login body is left untyped, and the SMS
 * login body comes back as a string.
 */
package org.jaltetor.demo.network.api

import org.jaltetor.demo.rests.models.DevicesResponse
import org.jaltetor.demo.rests.models.LoginRequest
import org.jaltetor.demo.rests.models.LoginSmsRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Pixla cloud calls made by RestClient; paths are relative to RestClient.pixlaBaseUrl.
 */
interface PixlaApi {
    @GET("api/devices")
    suspend fun getDevices(
        @Header("Authorization") authorization: String,
        @Query("page") page: Int,
        @Query("per-page") perPage: Int
    ): Response<DevicesResponse>

    @POST("api/login")
    suspend fun login(@Body request: LoginRequest): Response<Any>

    @POST("api/login/sms")
    suspend fun loginSms(@Body request: LoginSmsRequest): Response<String>
}
