/*
 * Binary search over sorted IntArray ranges, used to find which segment of a SegmentedByteString
 * holds a given byte position.
 */
@file:JvmName("Search")

package o.o0

import o.SegmentedByteString

/**
 * Returns the index of value, or -(insertion point + 1) if absent. ushr keeps mid from
 * overflowing.
 */
fun IntArray.binarySearch(value: Int, startIndex: Int, endIndex: Int): Int {
    var low = startIndex
    // endIndex is exclusive.
    var high = endIndex - 1

    while (low <= high) {
        val mid = (low + high) ushr 1
        val midVal: Int = this[mid]

        if (midVal < value) {
            low = mid + 1
        } else if (midVal > value) {
            high = mid - 1
        } else {
            return mid // key found
        }
    }
    // Example: searching for 5 in [2, 4, 8] ends with low at 2, so it returns -3.
    return -(low + 1) // key not found.
}

fun SegmentedByteString.segment(pos: Int): Int {
    // Index of the segment holding pos, looked up in the directory.
    val i = directory.binarySearch(pos + 1, 0, segments.size)
    // inv() turns a miss back into its insertion point.
    return if (i < 0) i.inv() else i
}
