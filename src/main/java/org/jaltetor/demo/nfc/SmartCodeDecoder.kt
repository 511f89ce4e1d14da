/*
 * Turns the memory of an ISO 15693 NFC tag into a SmartCode, and converts that data to and from a
 * Base57 text code with a check character. readTagBytes reads 26 bytes. buildPayload packs three
 * fixed slices of them into tagged nibble frames, ending with a zero tag, and parseSmartCode reads
 * such frames back into a SmartCode. encodeTag writes the same payload as Base57, eight bytes to
 * eleven digits, plus a check character; decodeHash reverses this through decodeBase57 before
 * parsing. Exceptions are logged and turned into null.
 */
package org.jaltetor.demo.nfc

import android.nfc.Tag
import android.nfc.tech.NfcV
import java.nio.charset.Charset
import java.security.InvalidParameterException
import org.jaltetor.demo.data.models.SmartCode
import timber.log.Timber

class SmartCodeDecoder {

    companion object {
        private val hexDigits = "0123456789ABCDEF".toCharArray()
        /**
         * Indexed by byte count, it gives the number of Base57 digits for that many bytes: 8 bytes
         * take 11 digits and 3 bytes take 5. encodeTag reads it by index, and decodeBase57 reads
         * it backwards with indexOf.
         */
        private val chunkSizes = listOf(0, 2, 3, 5, 6, 7, 9, 10, 11)
    }

    private fun toHex(bytes: ByteArray): String {
        val hex = StringBuffer()
        for (b in bytes) {
            val value: Int = b.toInt()
            // This parses as (value and 0xf0) ushr 4, so a negative byte such as -1 still gives
            // "FF". The output has two upper-case digits per byte, in array order.
            hex.append(hexDigits[value and 0xf0 ushr 4])
            hex.append(hexDigits[value and 0x0f])
        }
        return hex.toString()
    }

    private fun hexToInt(bytes: ByteArray): Int {
        // The bytes are read big-endian: [0x12, 0x34] becomes "1234" and then 4660, and the Long
        // is cut to Int.
        return toHex(bytes).toLong(16).toInt()
    }

    private fun buildPayload(tagBytes: ByteArray): ByteArray? {
        try {
            // The offsets fit the 26 bytes from readTagBytes: bytes 1–4, 6–21 and 23–24 are kept,
            // while 0, 5, 22 and 25 are skipped. A shorter array makes copyOfRange throw, which
            // gives null.
            val serial = tagBytes.copyOfRange(1, 5)

            val uid = tagBytes.copyOfRange(6, 22)

            val dm = tagBytes.copyOfRange(23, 25)

            val writer = NibbleWriter()
            writer.writeFrame(1, serial)
            writer.writeFrame(2, uid)
            writer.writeFrame(3, dm)
            // The zero nibble ends the frame loop in parseSmartCode. The frames come to
            // 1+8+1+32+1+4+1 = 48 nibbles, exactly 24 bytes, so finish adds no padding byte.
            writer.writeNibble(0)

            return writer.finish()
        } catch (e: Exception) {
            Timber.e(e)
        }

        return null
    }

    // Check character over the Base57 digits, read from the end with alternating weights 2 and 1
    private fun computeCheckChar(s: String): Char {
        val charTable = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstvwxyz"

        var sum = 0
        var weight = 2
        for (i in s.length - 1 downTo 0) {
            val digit = charTable.indexOf(s[i])
            val product = digit * weight
            // The product's two base-57 digits are added together, so 30 * 2 = 60 adds 1 + 3 = 4
            // to the sum.
            val quotient = product / charTable.length
            val remainder = product % charTable.length
            sum += quotient + remainder
            weight = 3 - weight
        }

        // For the input "2", index 1 is doubled to 2, so the sum is 2 and the result is (57 - 2) %
        // 57 = 55, the character 'y'.
        val lastDigit = (charTable.length - (sum % charTable.length)) % charTable.length
        return charTable[lastDigit]
    }

    private fun decodeBase57(base57Code: String?): ByteArray? {
        try {
            // Argument check
            if (base57Code.isNullOrEmpty())
                throw InvalidParameterException("Base57helper: Parameter is null or empty.")
            // The last character must equal the check character of the rest; it is compared before
            // any character is checked against the table.
            val lastControlChar = base57Code[base57Code.length - 1]
            val filtered = base57Code.substring(0, base57Code.length - 1)
            // Read CRC and compare
            val crc = computeCheckChar(filtered)
            if (crc != lastControlChar)
                throw InvalidParameterException("Parameter ends by an incorrect last character $lastControlChar.")
            // Output byte count calculation
            val tailBits = filtered.length % 11
            val chunkIndex = chunkSizes.indexOf(tailBits)
            if (chunkIndex == -1)
                throw InvalidParameterException("Parameter has incorrect length ${filtered.length}.")
            var byteCount = chunkIndex
            byteCount += 8 * (filtered.length / 11)
            // Empty array with exact size
            val bytes = ByteArray(byteCount)
            // Conversion algorithm
            var chunk: Long
            var i = 0
            var bOffset = 0
            val charLookupTable = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstvwxyz"
            while (i < filtered.length) {
                chunk = 0
                val rest = filtered.length - i
                val size = minOf(11, rest)
                // Digits are read from the group's last to its first, so the group's first
                // character is the least significant, the order in which encodeTag emits them.
                for (j in size - 1 downTo 0) {
                    val digit = charLookupTable.indexOf(filtered[i + j])
                    if (digit == -1)
                        throw InvalidParameterException(
                            "Parameter contains an incorrect character '${filtered[i + j]}' at position ${i + j}."
                        )
                    chunk *= 57
                    chunk += digit
                }
                i += 11
                // This gives the byte count for this group's digit count. Bytes are filled from
                // the group's end backwards, so each group sits big-endian at bOffset; a 3-digit
                // group fills 2 bytes.
                var count: Int = chunkSizes.indexOf(size)
                while (count > 0) {
                    count -= 1
                    bytes[(bOffset + count)] = (chunk and 0xFF).toByte()
                    chunk = chunk shr 8
                }
                // Groups start 8 bytes apart; only the last group can be shorter.
                bOffset += 8
            }
            return bytes

        } catch (e: Exception) {
            Timber.e(e)
        }
        return null
    }

    private fun parseSmartCode(binData: ByteArray): SmartCode? {
        try {
            val reader = NibbleReader(binData)
            var code = reader.readNibble()
            var uid = ByteArray(0)
            var irps = IntArray(0)
            var dm = -1
            var connectorCount = -1
            var hwSn = ""
            var uri = ""

            // Each frame is a tag nibble followed by its data. Tags 1–3 are the ones buildPayload
            // writes, 4, 6 and 7 are also accepted, and any other tag gives null. Reading past the
            // end throws and also gives null.
            while (code != 0.toByte()) {
                when (code) {
                    1.toByte() -> {
                        uid = reader.readBytes(4)
                    }
                    2.toByte() -> {
                        irps = reader.readInts(16)
                    }
                    3.toByte() -> {
                        // The field is stored as the big-endian value of its two bytes.
                        dm = hexToInt(reader.readBytes(2))
                    }
                    4.toByte() -> {
                        connectorCount = reader.readByteAsInt()
                    }
                    6.toByte() -> {
                        // readBytes(-1) takes the length from the next byte. Repeated tags 6 or 7
                        // append to hwSn or uri instead of replacing them.
                        hwSn += toHex(reader.readBytes(-1))
                    }
                    7.toByte() -> {
                        uri += String(reader.readBytes(), Charset.forName("UTF-8"))
                    }
                    else -> {
                        throw Exception("Base57 error: Unknown tag value!")
                    }
                }
                code = reader.readNibble()
            }
            return SmartCode(connectorCount, uid, irps, dm, hwSn, uri)
        } catch (e: Exception) {
            Timber.e(e)
        }
        return null
    }

    // No limit: read until a zero byte; negative limit: the count is read from the next byte
    private fun NibbleReader.readBytes(limit: Int? = null): ByteArray {
        if (limit == null) {
            val list = mutableListOf<Byte>()
            var b = readByte()
            while (b != 0.toByte()) {
                list.add(b)
                b = readByte()
            }
            return list.toByteArray()
        }
        val count = if (limit < 0) readByte().toInt() else limit
        val bytes = ByteArray(count)
        for (i in 0 until count) {
            bytes[i] = readByte()
        }
        return bytes
    }

    private fun NibbleReader.readInts(count: Int): IntArray {
        val values = IntArray(count)
        for (i in 0 until count) {
            // Masked to 0..255, so 0xFF gives 255.
            values[i] = readByte().toInt() and 0xFF
        }
        return values
    }

    private fun NibbleReader.readByteAsInt(): Int {
        // Not masked, so 0xFF gives -1.
        return readByte().toInt()
    }

    private fun readTagBytes(tag: Tag): ByteArray? {
        var nfc: NfcV? = null
        try {
            // Only NfcV (ISO 15693) tags are read; any other tag returns null without connecting.
            if (tag.techList.contains(NfcV::class.java.name)) {
                nfc = NfcV.get(tag)
                nfc.connect()
                val bytes = mutableListOf<Byte>()
                for (i in 0..6) {
                    // This is the ISO 15693 Read Single Block command for block i, with flags
                    // 0x02. The first byte of the response is a flags byte, so the data starts at
                    // index 1.
                    val cmd = byteArrayOf(0x02, 0x20, i.toByte())
                    val response = nfc.transceive(cmd)
                    // Blocks 0–5 give 4 bytes each and block 6 gives its first 2, 26 bytes in all.
                    // A shorter response throws and gives null.
                    val limit = if (i < 6) 4 else 2
                    for (n in 1..limit)
                        bytes.add(response[n])
                }
                return bytes.toByteArray()
            }
        } catch (e: Exception) {
            Timber.e(e)
        } finally {
            // Closed after every read, failed ones too, so the next tag can connect.
            if (nfc != null && nfc.isConnected)
                nfc.close()
        }
        return null
    }

    fun readSmartCode(tag: Tag): SmartCode? {
        // Null at any step (no NfcV, a read error, short data or a bad frame) ends the chain with
        // null.
        return readTagBytes(tag)?.let { tagBytes ->
            buildPayload(tagBytes)?.let { encData ->
                parseSmartCode(encData)
            }
        }
    }

    fun encodeTag(tag: Tag): String? {
        try {
            val tagBytes = readTagBytes(tag)
            if (tagBytes != null) {
                val encData = buildPayload(tagBytes)
                if (encData != null) {
                    val code = StringBuilder()
                    val charTable = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstvwxyz"

                    var j = 0
                    while (j < encData.size) {
                        val rest = encData.size - j
                        // Each group of up to 8 payload bytes is packed big-endian into a Long;
                        // the 24-byte payload from buildPayload gives three full groups.
                        val size = minOf(8, rest)
                        var chunk = 0L
                        for (i in 0 until size)
                            chunk = (chunk shl 8) or (encData[j + i].toLong() and 0xFF)
                        // Emits chunkSizes[size] digits, least significant first. Unsigned
                        // division is needed because a full 8-byte group can set the Long's sign
                        // bit. Three groups of 11 digits give 33 characters, and the check
                        // character makes 34.
                        var count: Int = chunkSizes[size]

                        do {
                            code.append(charTable[java.lang.Long.remainderUnsigned(chunk, charTable.length.toLong()).toInt()])
                            chunk = java.lang.Long.divideUnsigned(chunk, charTable.length.toLong())
                            --count
                        } while (count > 0)
                        j += 8
                    }

                    // The check character covers every digit and comes last, where decodeBase57
                    // expects it.
                    val crc = computeCheckChar(code.toString())
                    code.append(crc)
                    return code.toString()
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
        }
        return null
    }

    fun decodeHash(hash: String): SmartCode? {
        // Returns null if the check character, the length or a character is wrong, or if the
        // frames can't be parsed.
        return decodeBase57(hash)?.let { binCode -> parseSmartCode(binCode) }
    }
}
