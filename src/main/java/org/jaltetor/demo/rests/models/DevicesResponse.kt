/*
 * Wraps a list of devices together with a count and pagination details.
 */
package org.jaltetor.demo.rests.models

data class DevicesResponse(
    val values: List<Device>,
    val count: Int,
    val pagination: Pagination
)
