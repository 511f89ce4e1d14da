/*
 * Describes paging state as a numeric current page plus first, previous, next and last values kept
 * as strings.
 */
package org.jaltetor.demo.rests.models

import com.google.gson.annotations.SerializedName

/**
 * Gson maps snake_case keys such as next_page onto these renamed properties.
 */
data class Pagination(@SerializedName("page") val current: Int,
                      @SerializedName("first_page") val first: String,
                      @SerializedName("prev_page") val previous: String,
                      @SerializedName("next_page") val next: String,
                      @SerializedName("last_page") val last: String)
