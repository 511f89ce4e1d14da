/*
 * Wraps two Retrofit APIs behind suspend calls that share one OkHttp client, which logs full
 * bodies only when isDebug is true. Each API is built lazily on first use from a fresh Retrofit
 * builder, and its base URL is read from the companion at that moment. Device and login calls
 * return the Retrofit Response unchanged, so status checks fall to the caller. getProduct instead
 * catches any exception, logs it and folds the outcome into a Result.
 */
package org.jaltetor.demo.network

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.jaltetor.demo.ext.isDebug
import org.jaltetor.demo.network.api.PixlaApi
import org.jaltetor.demo.network.api.RepositoryApi
import org.jaltetor.demo.rests.models.DevicesResponse
import org.jaltetor.demo.rests.models.LoginRequest
import org.jaltetor.demo.rests.models.LoginSmsRequest
import org.jaltetor.demo.rests.models.Product
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RestClient {

    private val loggingInterceptor =
        HttpLoggingInterceptor(NetworkLogger())
            .apply {
                // With isDebug false, NONE turns HTTP logging off entirely.
                level = if (isDebug()) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            }

    private val client = OkHttpClient.Builder()
        .apply {
            addInterceptor(loggingInterceptor)
        }
        .build()

    // A new builder for each API, so each parses with only its own converter; both share the client
    private val retrofitBuilder
        get() = Retrofit.Builder()
            .apply {
                client(client)
            }

    private val gsonRetrofit by lazy {
        // Lenient Gson accepts malformed JSON that the strict parser rejects; only the pixla API
        // uses it, while the repository API gets a default converter.
        GsonConverterFactory.create(GsonBuilder().apply { setLenient() }.create())
    }

    private val pixlaApi by lazy {
        retrofitBuilder
            .baseUrl(pixlaBaseUrl)
            .addConverterFactory(gsonRetrofit)
            .build()
            .create(PixlaApi::class.java)
    }

    private val repositoryApi by lazy {
        retrofitBuilder
            .baseUrl(repositoryBaseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(RepositoryApi::class.java)
    }

    suspend fun fetchDevices(page: Int, perPage: Int, authorization: String): Response<DevicesResponse> {
        // The argument order changes here: authorization goes first to the API.
        return pixlaApi.getDevices(authorization, page, perPage)
    }

    suspend fun login(username: String, password: String): Response<Any> {
        return pixlaApi.login(LoginRequest(username, password))
    }

    suspend fun loginWithSms(phoneNumber: String): Response<String> {
        return pixlaApi.loginSms(LoginSmsRequest(phoneNumber))
    }

    suspend fun getProduct(code: Int): Result<Product> {
        // A successful call wraps the product, while any Exception is logged and returned as the
        // Result's error instead of being thrown.
        return try {
            Result(repositoryApi.getProduct(code))
        } catch (e: Exception) {
            timber.log.Timber.e(e)
            Result<Product>(e)
        }
    }

    companion object {
        /**
         * Base URLs of the two APIs; read when each API is first used, so set them before that.
         */
        var pixlaBaseUrl: String = System.getProperty("pixla.baseUrl", "https://www.pixla.online/")
        var repositoryBaseUrl: String = System.getProperty("repository.baseUrl", "https://repository.jaltetor.org/")
    }
}
