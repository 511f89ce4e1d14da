// Stand-in for okio's ByteString, whose backing array (internalArray()) the helpers in o/o0 reach
// and which the okio served here does not make public: only what those helpers use.
package o

/** Immutable bytes. */
open class ByteString(private val data: ByteArray) {
    /** The backing array itself, not a copy; callers must not change it. */
    fun internalArray(): ByteArray = data
}
