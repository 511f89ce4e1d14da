// Stand-in for okio's Buffer, whose segment ring (head) the helpers in o/o0 reach and which the
// okio served here does not make public: only the reading, skipping, indexing and writing they use.
package o

import java.io.EOFException

/** Bytes in a ring of [Segment]s; reads take from head, writes append to head.prev. */
class Buffer {
    /** First segment, or null when the buffer is empty. */
    @JvmField var head: Segment? = null

    /** Number of readable bytes. */
    var size: Long = 0L
        private set

    /** The byte at [pos], counted from the first readable byte; the buffer is not changed. */
    operator fun get(pos: Long): Byte {
        if (pos < 0 || pos >= size) throw IndexOutOfBoundsException("pos=$pos size=$size")
        var s = head!!
        var offset = pos
        while (offset >= s.limit - s.pos) {
            offset -= s.limit - s.pos
            s = s.next!!
        }
        return s.data[s.pos + offset.toInt()]
    }

    /** Removes [byteCount] bytes and decodes them as UTF-8. */
    @Throws(EOFException::class)
    fun readUtf8(byteCount: Long): String {
        if (byteCount < 0 || byteCount > Int.MAX_VALUE) throw IllegalArgumentException("byteCount: $byteCount")
        if (size < byteCount) throw EOFException()
        val bytes = ByteArray(byteCount.toInt())
        var copied = 0
        while (copied < bytes.size) {
            val s = head!!
            val n = minOf(bytes.size - copied, s.limit - s.pos)
            System.arraycopy(s.data, s.pos, bytes, copied, n)
            copied += n
            consume(n)
        }
        return String(bytes, Charsets.UTF_8)
    }

    /** Discards [byteCount] bytes from the head. */
    @Throws(EOFException::class)
    fun skip(byteCount: Long) {
        var left = byteCount
        while (left > 0) {
            val s = head ?: throw EOFException()
            val n = minOf(left, (s.limit - s.pos).toLong()).toInt()
            consume(n)
            left -= n
        }
    }

    /** Appends source[offset until offset + byteCount]. */
    fun write(source: ByteArray, offset: Int, byteCount: Int): Buffer {
        if (offset < 0 || byteCount < 0 || offset + byteCount > source.size) {
            throw IndexOutOfBoundsException("size=${source.size} offset=$offset byteCount=$byteCount")
        }
        var from = offset
        val end = offset + byteCount
        while (from < end) {
            val tail = writableTail()
            val n = minOf(end - from, tail.data.size - tail.limit)
            System.arraycopy(source, from, tail.data, tail.limit, n)
            tail.limit += n
            from += n
            size += n
        }
        return this
    }

    // Drops n bytes from head, unlinking it once it is empty, so no segment in the ring is empty.
    private fun consume(n: Int) {
        val s = head!!
        s.pos += n
        size -= n
        if (s.pos == s.limit) {
            if (s.next === s) {
                head = null
            } else {
                s.prev!!.next = s.next
                s.next!!.prev = s.prev
                head = s.next
            }
            // An emptied segment is dropped here rather than returned to okio's segment pool.
            s.next = null
            s.prev = null
        }
    }

    // The last segment if it has room, else a new one linked in at the end of the ring.
    private fun writableTail(): Segment {
        val h = head
        if (h == null) {
            val s = Segment()
            s.next = s
            s.prev = s
            head = s
            return s
        }
        val tail = h.prev!!
        // okio also writes into the tail only when that segment owns its bytes, as its segments
        // can share data; these segments have no such flag.
        if (tail.limit < tail.data.size) return tail
        val s = Segment()
        s.prev = tail
        s.next = h
        tail.next = s
        h.prev = s
        return s
    }
}
