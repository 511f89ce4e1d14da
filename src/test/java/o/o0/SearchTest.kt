/*
 * Tests binarySearch over a range of an Int array, and SegmentedByteString.segment for each byte
 * position.
 */
package o.o0

import o.SegmentedByteString
import org.junit.Assert.assertEquals
import org.junit.Test

class SearchTest {

    @Test
    fun binarySearchHitAndMiss() {
        val values = intArrayOf(1, 3, 5, 7)
        assertEquals(2, values.binarySearch(5, 0, 4))
        // A miss returns minus the insertion point minus one. 4 belongs at index 2, so the result
        // is -3, and 9 belongs at 4, so -5.
        assertEquals(-3, values.binarySearch(4, 0, 4))
        assertEquals(-5, values.binarySearch(9, 0, 4))
        // Starting at index 1 skips the 1 at index 0, so the insertion point is 1 and the result
        // is -2.
        assertEquals(-2, values.binarySearch(1, 1, 4))
    }

    @Test
    fun segmentOfEachPosition() {
        val bytes = SegmentedByteString(arrayOf(ByteArray(3), ByteArray(2), ByteArray(4)), intArrayOf(3, 5, 9))
        assertEquals(listOf(0, 0, 0, 1, 1, 2, 2, 2, 2), (0..8).map { bytes.segment(it) })
    }
}
