/*
 * Suspending storage access for InfoNode records, with deletion and renaming chosen by node
 * address. Insert returns a Long.
 */
package org.jaltetor.demo.data.dao

import org.jaltetor.demo.data.models.InfoNode

interface InfoNodeDao {

	suspend fun getAll(): List<InfoNode>

	suspend fun insert(node: InfoNode): Long

	suspend fun deleteByAddress(address: Int)

	suspend fun deleteAll()

	suspend fun updateName(address: Int, name: String)

}
