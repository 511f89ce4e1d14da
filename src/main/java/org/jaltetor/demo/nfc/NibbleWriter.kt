/*
 * Packs 4-bit values into bytes in the same low-half-first order that NibbleReader reads. pending
 * holds the byte being filled, and bitOffset says whether its low half (0) or high half (4) comes
 * next. A full byte is moved to buffer. writeFrame writes a tag nibble, then each data byte as its
 * low and then high nibble. finish appends a half-filled byte whose high half is zero.
 */
package org.jaltetor.demo.nfc

import kotlin.UByte

class NibbleWriter {
    private val buffer = mutableListOf<UByte>()
    private var pending = 0.toByte() // pending data (last 4 bits)
    private var bitOffset = 0

    fun writeNibble(b: Byte) {
        val currentOffset = bitOffset
        pending = (((b.toInt() and 0xFF) shl currentOffset) or pending.toInt()).toByte()
        bitOffset = currentOffset + 4
        if (bitOffset >= 8) {
            bitOffset = bitOffset - 8
            buffer.add(pending.toUByte())
            pending = 0
        }
    }

    private fun writeByteNibbles(b: Byte) {
        val twoNibbles = (b.toInt() and 0xFF)
        writeNibble(b)
        writeNibble((twoNibbles ushr 4).toByte())
    }

    private fun writeBytes(b: ByteArray) {
        for (byte in b)
            writeByteNibbles(byte)
    }

    fun writeFrame(tag: Byte, b: ByteArray) {
        writeNibble(tag)
        writeBytes(b)
    }

    fun finish(): ByteArray {
        if (bitOffset != 0)
            buffer.add(pending.toUByte())
        return buffer.toList().toByteArray()
    }

    private fun List<UByte>.toByteArray(): ByteArray {
        val bytes = ByteArray(size)
        for (i in 0 until size)
            bytes[i] = this[i].toByte()
        return bytes
    }
}
