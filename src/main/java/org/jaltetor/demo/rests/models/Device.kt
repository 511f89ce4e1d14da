/*
 * Holds one device record with coordinates, an online flag, tags and optional name and
 * description.
 */
package org.jaltetor.demo.rests.models

data class Device(
    val id: String,
    val name: String?,
    val description: String?,
    val token: String,
    val longitude: Double,
    val latitude: Double,
    val online: Boolean,
    val tags: List<String>
)
