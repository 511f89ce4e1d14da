/*
 * Reads a byte array as a stream of 4-bit values, low half of each byte first; readByte joins two
 * of them, the first as the low half.
 */
package org.jaltetor.demo.nfc

class NibbleReader(private val data: ByteArray) {
    private var position = 0

    fun readByte(): Byte {
        return (readNibble().toInt() or (readNibble().toInt() shl 4)).toByte()
    }

    fun readNibble(): Byte {
        val partIndex = position % 2
        val byte = data[position / 2]
        val part: Byte = if (partIndex == 1) ((byte.toInt() ushr 4) and 15).toByte() else byte
        ++position
        return ((part.toInt()) and 15).toByte()
    }
}
