// Stand-in for okio's Segment, whose fields the helpers in o/o0 reach and which the okio served
// here does not make public: only what those helpers (and their tests) use.
package o

/**
 * A piece of a [Buffer]: the bytes data[pos until limit] are readable. Segments of one buffer form
 * a ring through next and prev.
 */
class Segment(
    @JvmField val data: ByteArray = ByteArray(SIZE),
    @JvmField var pos: Int = 0,
    @JvmField var limit: Int = 0
) {
    /**
     * No shared or owner flags here, unlike okio's Segment.
     */
    @JvmField var next: Segment? = null
    @JvmField var prev: Segment? = null

    companion object {
        /** Bytes held by each segment a buffer allocates. */
        const val SIZE = 8192
    }
}
