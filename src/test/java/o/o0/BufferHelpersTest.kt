/*
 * Tests Buffer's line reading, prefix selection against an Options trie, and ByteString's
 * commonWrite. The split helper places the data across a segment boundary, so selectPrefix is also
 * tested when it has to move to the next segment.
 */
package o.o0

import o.Buffer
import o.ByteString
import o.Options
import o.Segment
import org.junit.Assert.assertEquals
import org.junit.Test

class BufferHelpersTest {

    /**
     * Writes the UTF-8 bytes of s and returns the same buffer, so writes can be chained.
     */
    private fun Buffer.w(s: String) = apply { val b = s.toByteArray(); write(b, 0, b.size) }

    // Buffer whose first segment ends after the first char of s; the rest lies in the next one.
    private fun split(s: String) = Buffer().w("-".repeat(Segment.SIZE - 1) + s).apply { skip(Segment.SIZE - 1L) }

    // Options 0 = "ab", 1 = "abc", 2 = "xy": a select on 'a'/'x', then scans.
    private val options = Options(
        arrayOf("ab", "abc", "xy").map { ByteString(it.toByteArray()) }.toTypedArray(),
        intArrayOf(2, -1, 'a'.code, 'x'.code, -6, -14, -1, -1, 'b'.code, -10, -1, 0, 'c'.code, 1, -1, -1, 'y'.code, 2)
    )

    @Test
    fun readUtf8LineDropsLfAndCrLf() {
        // readUtf8Line takes the index of the newline. The bytes before it are returned, and the
        // newline is consumed together with a '\r' just before it.
        val buffer = Buffer().w("ab\ncd\r\nx")
        assertEquals("ab", buffer.readUtf8Line(2))
        assertEquals("cd", buffer.readUtf8Line(3))
        assertEquals(1L, buffer.size)
        // A newline at index 0 reads as an empty line.
        assertEquals("", Buffer().w("\n").readUtf8Line(0))
    }

    @Test
    fun selectPrefixPicksLongestWithoutConsuming() {
        val buffer = Buffer().w("abcd")
        // "abcd" matches both "ab" and "abc", and the longer one, index 1, wins. The size check
        // shows no bytes were consumed.
        assertEquals(1, buffer.selectPrefix(options))
        assertEquals(4L, buffer.size)
        // In "abd" the 'd' rules out "abc", so the shorter option 0 stands.
        assertEquals(0, Buffer().w("abd").selectPrefix(options))
        assertEquals(2, Buffer().w("xy").selectPrefix(options))
        assertEquals(-1, Buffer().w("q").selectPrefix(options))
        // In "xz" the 'z' breaks option 2, and no shorter option has ended by then, so the result
        // is -1.
        assertEquals(-1, Buffer().w("xz").selectPrefix(options))
        assertEquals(-1, Buffer().selectPrefix(options))
        // Passing true turns running out of bytes into -2 instead of -1, even for an empty buffer.
        assertEquals(-2, Buffer().selectPrefix(options, true))
    }

    @Test
    fun selectPrefixAcrossSegments() {
        // A full match still returns 1 when it crosses into the next segment.
        assertEquals(1, split("abc").selectPrefix(options, true))
        val truncated = split("ab")
        // "ab" could still grow into "abc", so -2 is returned. Without the flag, the complete
        // shorter match 0 is returned instead.
        assertEquals(-2, truncated.selectPrefix(options, true))
        assertEquals(0, truncated.selectPrefix(options))
        assertEquals(-2, split("x").selectPrefix(options, true))
    }

    @Test
    fun commonWriteCopiesTheRange() {
        val buffer = Buffer()
        // Copies 3 bytes starting at offset 1, which is "ell".
        ByteString("hello".toByteArray()).commonWrite(buffer, 1, 3)
        assertEquals("ell", buffer.readUtf8(3))
    }
}
