/*
 * Tests codePointIndexToCharIndex, which counts UTF-16 chars up to a code point in UTF-8 bytes or
 * returns -1, and tests the hex digit helpers.
 */
package o.o0

import org.junit.Assert.assertEquals
import org.junit.Test

class Utf8HexTest {

    private fun index(s: String, codePoint: Int) = codePointIndexToCharIndex(s.toByteArray(), codePoint)

    @Test
    fun charsBeforeCodePoint() {
        val s = "a\u00e9\u20ac\ud83d\ude00b" // 1, 2, 3 and 4 UTF-8 bytes, then 1
        // The 4-byte emoji is a surrogate pair of two chars, so the index jumps from 3 to 5.
        assertEquals(listOf(0, 1, 2, 3, 5, 6), (0..5).map { index(s, it) })
        // Unlike other control characters, '\r' and '\n' pass, so code point 2 is at char 2.
        assertEquals(2, index("a\r\nb", 2))
        assertEquals(1, index("a\u0001", 1)) // the code point asked for is not checked
    }

    @Test
    fun minusOneBeforeControlReplacementOrMalformed() {
        // A control character, a replacement character or a malformed sequence before the
        // requested code point makes the result -1.
        assertEquals(-1, index("a\u0001b", 2))
        assertEquals(-1, index("a\u0085b", 2))
        assertEquals(-1, index("\ufffdb", 1))
        assertEquals(-1, codePointIndexToCharIndex(byteArrayOf(0x80.toByte(), 'b'.code.toByte()), 1))
        assertEquals(-1, codePointIndexToCharIndex(byteArrayOf(0xc0.toByte(), 0x80.toByte(), 'b'.code.toByte()), 1)) // overlong
        assertEquals(-1, codePointIndexToCharIndex(byteArrayOf(0xed.toByte(), 0xa0.toByte(), 0x80.toByte(), 'b'.code.toByte()), 1))
        assertEquals(-1, codePointIndexToCharIndex(byteArrayOf(0xe2.toByte(), 0x82.toByte()), 1)) // cut short
    }

    @Test
    fun hexDigits() {
        // Both tables hold lowercase digits.
        assertEquals("0123456789abcdef", String(HEX_DIGIT_CHARS))
        assertEquals("0123456789abcdef", String(HEX_DIGIT_BYTES))
        // Uppercase and lowercase letters decode to the same values.
        assertEquals(listOf(0, 9, 10, 15, 10, 15), "09afAF".map { decodeHexDigit(it) })
    }

    @Test(expected = IllegalArgumentException::class)
    fun hexRejectsOtherChars() {
        decodeHexDigit('g')
    }
}
