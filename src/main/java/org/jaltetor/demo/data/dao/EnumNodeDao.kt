/*
 * Suspending storage operations for EnumNode records: list all, insert returning a Long, and
 * delete by address or all.
 */
package org.jaltetor.demo.data.dao

import org.jaltetor.demo.data.models.EnumNode

interface EnumNodeDao {

	suspend fun getAll(): List<EnumNode>

	suspend fun insert(node: EnumNode): Long

	suspend fun deleteByAddress(address: Int)

	suspend fun deleteAll()

}
