/*
 * Describes a product, with Gson mapping the companyName and picture keys onto company and
 * pictureUrl.
 */
package org.jaltetor.demo.rests.models

import com.google.gson.annotations.SerializedName

data class Product(
    val name: String,
    @SerializedName("companyName") val company: String,
    val homePage: String,
    @SerializedName("picture") val pictureUrl: String
)
