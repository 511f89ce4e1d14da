/*
 * Reads lines from, and matches option prefixes against, a segmented Buffer. readUtf8Line consumes
 * one line, given the offset of its '\n', and drops an optional '\r' before that '\n'.
 * selectPrefix walks the Options trie one byte at a time across the buffer's ring of segments. It
 * remembers the longest option that has ended so far and moves only local cursors, so the buffer's
 * own positions never change.
 */
@file:JvmName("BufferHelpers")

package o.o0

import java.io.EOFException
import o.Buffer
import o.Options
import o.Segment
import o.asUtf8ToByteArray

/**
 * Lower-case hex digits as bytes, indexed by nibble value.
 */
val HEX_DIGIT_BYTES: ByteArray = "0123456789abcdef".asUtf8ToByteArray()

/**
 * byteCount is the offset of the '\n' ending the line; the terminator and any '\r' before it are
 * consumed but never returned.
 */
@Throws(EOFException::class)
fun Buffer.readUtf8Line(byteCount: Long): String {
    // Example: for "ab\r\n" byteCount is 3 and the byte at 2 is '\r', so "ab" is read and two
    // bytes are skipped. For "ab\n" byteCount is 2 and one byte is skipped. A byteCount of 0 gives
    // an empty string.
    return if (byteCount > 0 && this[byteCount - 1] == '\r'.toByte()) {
        // Read everything until '\r\n', then skip the '\r\n'.
        val result: String = readUtf8(byteCount - 1)
        skip(2)
        result
    } else {
        // Read everything until '\n', then skip the '\n'.
        val result: String = readUtf8(byteCount)
        skip(1)
        result
    }
}

/**
 * Matches options against the buffer head without consuming bytes. Returns the longest matched
 * option index, -1 for none, or -2 when selectTruncated and the buffer runs out first.
 */
fun Buffer.selectPrefix(options: Options, selectTruncated: Boolean = false): Int {
    // An empty buffer has no head segment, so nothing can match.
    val s: Segment = head ?: return if (selectTruncated) -2 else -1
    var data: ByteArray = s.data
    var pos: Int = s.pos
    var limit: Int = s.limit
    val triePrefix: IntArray = options.trie
    // node becomes null once the walk has wrapped back to s, which means no buffered bytes are
    // left.
    var node: Segment? = s
    var triePos = 0
    // prefixIndex is the longest option that ended at a node already passed, and -1 while none
    // has.
    var prefixIndex: Int = -1

    loop@ while (true) {
        // Each trie node starts with a pair: a negative scan length or a select branch count, then
        // the option index ending there or -1.
        val scanOrSelect: Int = triePrefix[triePos++]
        val nextPrefix: Int = triePrefix[triePos++]
        if (nextPrefix != -1) {
            prefixIndex = nextPrefix
        }
        // With no bytes left, the option recorded by the pair just read is kept, and matching
        // stops here.
        if (node == null) break@loop

        val nextJ: Int
        if (scanOrSelect < 0) {
            // Scan: each following byte must match the trie in order.
            val scanLimit = triePos + scanOrSelect * -1
            while (true) {
                val byteMask: Int = data[pos++].toInt() and 0xff
                if (byteMask != triePrefix[triePos++]) return prefixIndex
                val scanComplete = triePos == scanLimit
                if (pos == limit) {
                    // Segments form a ring; coming back to s means every buffered byte was read.
                    node = node!!.next!!
                    pos = node.pos
                    data = node.data
                    limit = node.limit
                    if (node === s) {
                        // The bytes ran out in the middle of a scan, so this match is incomplete
                        // and the loop ends.
                        if (!scanComplete) break@loop
                        node = null
                    }
                }
                if (scanComplete) {
                    // One child entry follows the scanned bytes.
                    nextJ = triePrefix[triePos]
                    break
                }
            }
        } else {
            // Select: the next byte picks one of scanOrSelect branches.
            val byteMask: Int = data[pos++].toInt() and 0xff
            // The branch bytes fill triePos up to selectLimit, and each branch's child sits
            // scanOrSelect entries after its byte.
            val selectLimit = triePos + scanOrSelect
            while (true) {
                // No branch byte equals this buffer byte, so the best earlier match is the answer.
                if (triePos == selectLimit) return prefixIndex
                if (byteMask == triePrefix[triePos]) {
                    nextJ = triePrefix[triePos + scanOrSelect]
                    if (pos == limit) {
                        node = node!!.next!!
                        pos = node.pos
                        data = node.data
                        limit = node.limit
                        if (node === s) {
                            node = null
                        }
                    }
                    break
                }
                triePos++
            }
        }

        // A non-negative child is an option index; a negative one is the negated trie offset of
        // the next node.
        if (nextJ >= 0) return nextJ
        triePos = -nextJ
    }

    // Reached only when the bytes ran out. With selectTruncated this reports -2 even if a shorter
    // option had already matched.
    return if (selectTruncated) -2 else prefixIndex
}
