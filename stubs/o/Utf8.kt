// Stand-in for okio's internal String.asUtf8ToByteArray, which the helpers in o/o0 call and which
// the okio served here does not make public.
package o

/** The string's UTF-8 bytes. */
fun String.asUtf8ToByteArray(): ByteArray = toByteArray(Charsets.UTF_8)
