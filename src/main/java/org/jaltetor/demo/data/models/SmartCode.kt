/*
 * Holds a bond channel, mid bytes, ibk values, hwpid, a data block and text, and can be serialized
 * as one object.
 */
package org.jaltetor.demo.data.models

import java.io.Serializable

data class SmartCode(
        val bondChannel: Int,

        val mid: ByteArray,
        val ibk: IntArray,

        val hwpid: Int,

        val dataBlock: String,
        val text: String
) : Serializable {

    /**
     * Compares mid and ibk by content, because the generated equals would compare arrays by
     * reference and report equal codes as different.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SmartCode

        if (bondChannel != other.bondChannel) return false
        if (!mid.contentEquals(other.mid)) return false
        if (!ibk.contentEquals(other.ibk)) return false
        if (hwpid != other.hwpid) return false
        if (dataBlock != other.dataBlock) return false
        if (text != other.text) return false

        return true
    }

    /**
     * Hashes array contents to stay consistent with equals, folding in each field as 31 * result +
     * field hash.
     */
    override fun hashCode(): Int {
        var result = bondChannel
        result = 31 * result + mid.contentHashCode()
        result = 31 * result + ibk.contentHashCode()
        result = 31 * result + hwpid
        result = 31 * result + dataBlock.hashCode()
        result = 31 * result + text.hashCode()
        return result
    }
}
