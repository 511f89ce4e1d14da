package org.jaltetor.demo.network.api

import org.jaltetor.demo.rests.models.Product
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Product repository calls made by RestClient; paths are relative to RestClient.repositoryBaseUrl.
 */
interface RepositoryApi {
    /**
     * The product for a hardware profile id (HWPID).
     */
    @GET("api/products/{hwpid}")
    suspend fun getProduct(@Path("hwpid") code: Int): Product
}
