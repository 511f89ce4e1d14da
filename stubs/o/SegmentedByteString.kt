// Stand-in for okio's SegmentedByteString, whose segments and directory the helpers in o/o0
// reach and which the okio served here does not make public: only what those helpers use.
package o

/**
 * Bytes held as several arrays. directory[i] is the offset just past segments[i] in the whole,
 * counted from 0, for i in segments.indices.
 */
class SegmentedByteString(
    @JvmField val segments: Array<ByteArray>,
    @JvmField val directory: IntArray
)
