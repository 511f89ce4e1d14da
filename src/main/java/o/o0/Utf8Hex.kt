/*
 * Holds hex digit tables and helpers, plus a UTF-8 scan that turns a code point index into a
 * UTF-16 char index. codePointIndexToCharIndex decodes one code point per step and checks the lead
 * and continuation bits and the value range of each multi-byte sequence. It counts chars until it
 * reaches the wanted index or meets a code point it refuses. commonWrite appends a ByteString's
 * bytes to a Buffer, and decodeHexDigit maps one hex char to its value.
 */
@file:JvmName("Utf8Hex")

package o.o0

import o.Buffer
import o.ByteString

/**
 * Lower-case hex digits indexed by nibble value.
 */
val HEX_DIGIT_CHARS: CharArray = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

// Counts the UTF-16 chars before the code point at codePointIndex; -1 if a control character
// other than '\n' and '\r', a U+FFFD or a malformed sequence comes first.
fun codePointIndexToCharIndex(bytes: ByteArray, codePointIndex: Int): Int {
    // Example: for "aé😀" (61 C3 A9 F0 9F 98 80), index 2 returns 2, and index 3 returns 4 because
    // the emoji takes two chars.
    val length = bytes.size
    var index = 0
    var charCount = 0
    var codePointCount = 0
    // A malformed step leaves byteCount 0, but such a step always returns, either at the index
    // check or as U+FFFD, so the loop never stalls.
    while (index < length) {
        val b0 = bytes[index].toInt()
        // Malformed sequences are treated as U+FFFD.
        var codePoint = 0xfffd
        // byteCount stays 0 when a sequence is malformed or would run past the end of the array.
        var byteCount = 0
        when {
            // Signed bytes 0..127 are ASCII and need one byte.
            b0 >= 0 -> {
                codePoint = b0
                byteCount = 1
            }
            // Lead byte 110xxxxx; shr keeps the sign, so the pattern compares as -2.
            b0 shr 5 == -2 -> if (index + 1 < length) {
                val b1 = bytes[index + 1].toInt()
                if ((b1 and 0xc0) == 0x80) {
                    // XOR strips the marker bits. For example, C3 A9 gives 0xE9.
                    val value = b1 xor 0xf80 xor (b0 shl 6)
                    // Smaller values are overlong encodings and stay U+FFFD.
                    if (value >= 0x80) {
                        codePoint = value
                        byteCount = 2
                    }
                }
            }
            // The lead byte 1110xxxx compares as -2 after shr 4. Example: E2 82 AC gives 0x20AC.
            b0 shr 4 == -2 -> if (index + 2 < length) {
                val b1 = bytes[index + 1].toInt()
                if ((b1 and 0xc0) == 0x80) {
                    val b2 = bytes[index + 2].toInt()
                    if ((b2 and 0xc0) == 0x80) {
                        val value = b2 xor 0xfffe1f80.toInt() xor (b1 shl 6) xor (b0 shl 12)
                        // Rejects overlong forms and lone surrogates.
                        if (value >= 0x800 && value !in 0xd800..0xdfff) {
                            codePoint = value
                            byteCount = 3
                        }
                    }
                }
            }
            // The lead byte 11110xxx compares as -2 after shr 3, and the value must lie in
            // U+10000..U+10FFFF.
            b0 shr 3 == -2 -> if (index + 3 < length) {
                val b1 = bytes[index + 1].toInt()
                if ((b1 and 0xc0) == 0x80) {
                    val b2 = bytes[index + 2].toInt()
                    if ((b2 and 0xc0) == 0x80) {
                        val b3 = bytes[index + 3].toInt()
                        if ((b3 and 0xc0) == 0x80) {
                            val value = b3 xor 0x381f80 xor (b2 shl 6) xor (b1 shl 12) xor (b0 shl 18)
                            if (value <= 0x10ffff && value !in 0xd800..0xdfff && value >= 0x10000) {
                                codePoint = value
                                byteCount = 4
                            }
                        }
                    }
                }
            }
        }

        // This check runs before validation, so the code point at codePointIndex itself is never
        // checked.
        if (codePointCount++ == codePointIndex) return charCount
        // Example: a tab (9) or DEL (127) gives -1, while '\n' and '\r' are counted as one char
        // each.
        if (codePoint != '\n'.toInt() && codePoint != '\r'.toInt() &&
            (codePoint in 0..31 || codePoint in 127..159) || codePoint == 0xfffd
        ) {
            return -1
        }
        // Code points above U+FFFF take a surrogate pair.
        charCount += if (codePoint < 0x10000) 1 else 2
        index += byteCount
    }
    // A codePointIndex at or past the end returns the total char count of all the bytes.
    return charCount
}

fun ByteString.commonWrite(buffer: Buffer, offset: Int, byteCount: Int) {
    // Appends byteCount bytes, starting at offset within the ByteString's bytes, to the end of
    // buffer.
    buffer.write(internalArray(), offset, byteCount)
}

/**
 * Hex digit value, either case; any other char throws.
 */
fun decodeHexDigit(c: Char): Int {
    // Example: 'B' gives 11, '7' gives 7, and 'g' throws.
    return when (c) {
        in '0'..'9' -> c - '0'
        in 'a'..'f' -> c - 'a' + 10
        in 'A'..'F' -> c - 'A' + 10
        else -> throw IllegalArgumentException("Unexpected hex digit: $c")
    }
}
