/*
 * Immutable node record with an address, an hwpid, a Long timestamp and a list of standard names.
 */
package org.jaltetor.demo.data.models

data class IqrfNode(
    val address: Int,
    val hwpid: Int,
    val timestamp: Long,
    val standards: List<String>
)
