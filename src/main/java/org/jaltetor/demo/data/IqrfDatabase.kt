package org.jaltetor.demo.data

import android.app.Application
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.withTransaction
import org.jaltetor.demo.data.dao.EnumNodeDao
import org.jaltetor.demo.data.dao.InfoNodeDao
import org.jaltetor.demo.data.dao.IqrfNodeDao
import org.jaltetor.demo.data.models.EnumNode
import org.jaltetor.demo.data.models.Node

class IqrfDatabase(application: Application) {

    abstract class IqrfRoomDatabase : RoomDatabase() {
        abstract fun getNodeDao(): IqrfNodeDao
        abstract fun getInfoDao(): InfoNodeDao
        abstract fun getEnumDao(): EnumNodeDao
    }

    private val database: IqrfRoomDatabase = Room.databaseBuilder(
        application,
        IqrfRoomDatabase::class.java,
        "iqrf_repository"
    ).fallbackToDestructiveMigration().build()

    /**
     * Removes the rows for one address from all three tables in one transaction, because loadNodes
     * throws when a node row has no matching info or enum row.
     */
    suspend fun deleteNode(address: Int): Unit = database.withTransaction {
        database.getNodeDao().deleteByAddress(address)
        database.getInfoDao().deleteByAddress(address)
        database.getEnumDao().deleteByAddress(address)
    }

    suspend fun deleteNodes(): Unit = database.withTransaction {
        database.getNodeDao().deleteAll()
        database.getInfoDao().deleteAll()
        database.getEnumDao().deleteAll()
    }

    // Every stored node must have matching info and enum records, otherwise this throws. The three
    // tables are read in one transaction, so a delete or save cannot fall between the reads.
    suspend fun loadNodes(): List<Node> = database.withTransaction { buildList {
        val nodes = database.getNodeDao().getAll()
        val infos = database.getInfoDao().getAll()
        val enums = database.getEnumDao().getAll()
        // Info and enum rows are matched by address; if several share an address, the first one
        // returned is used.
        nodes.forEach { node ->
            add(
                Node(
                    node,
                    infos.first {
                        node.address == it.address
                    },
                    enums.first {
                        node.address == it.address
                    }
                )
            )
        }
    } }

    suspend fun updateNodeName(address: Int, name: String) {
        database.getInfoDao().updateName(address, name)
    }

    // The three rows are written in one transaction, so a failed insert leaves none of them.
    suspend fun saveNode(node: Node): Unit = database.withTransaction {
        database.getNodeDao().insert(node.iqrf)
        database.getInfoDao().insert(node.info)
        database.getEnumDao().insert(node.enum)
    }

    /**
     * Returns the row id that Room reports for the insert.
     */
    suspend fun insertEnumNode(node: EnumNode): Long = database.getEnumDao().insert(node)
}
