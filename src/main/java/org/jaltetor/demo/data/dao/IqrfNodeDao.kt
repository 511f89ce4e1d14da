/*
 * Suspending storage operations for IqrfNode records: list all, insert returning a Long, and
 * delete by address or all.
 */
package org.jaltetor.demo.data.dao

import org.jaltetor.demo.data.models.IqrfNode

interface IqrfNodeDao {

    suspend fun getAll(): List<IqrfNode>

    suspend fun insert(node: IqrfNode): Long

    suspend fun deleteByAddress(address: Int)

    suspend fun deleteAll()

}
