/*
 * Checks SmartCodeDecoder along every path: reading an NFC-V tag's blocks, encoding them to a
 * Base57 code and decoding that code all give the same SmartCode, while an altered check character
 * or a wrong length is refused. The private parseSmartCode is reached through reflection to test
 * the nibble frame format directly. NibbleWriter builds the frame payloads, and NibbleReader is
 * checked against NibbleWriter, including bytes that do not start on a byte boundary.
 */
package org.jaltetor.demo.nfc

import org.jaltetor.demo.data.models.SmartCode
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import standin.NfcVTag

/** The smart code's rules: NFC-V blocks and the Base57 code give one SmartCode; bad codes give none. */
@RunWith(RobolectricTestRunner::class)
class SmartCodeDecoderTest {
    private val decoder = SmartCodeDecoder()
    /**
     * Every character is tried in turn as the last character of an over-long code.
     */
    private val table = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstvwxyz"

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * parseSmartCode is private, so it is called through reflection; a refused payload comes back
     * as null.
     */
    private fun parse(payload: ByteArray) = SmartCodeDecoder::class.java
        .getDeclaredMethod("parseSmartCode", ByteArray::class.java).apply { isAccessible = true }
        .invoke(decoder, payload) as SmartCode?

    @Test
    fun tagAndItsCodeGiveTheSameSmartCode() {
        // SmartTags lays out the memory with HWPID 0x0A0B.
        val tag = SmartTags.tag(0x0A0B)
        val code = decoder.encodeTag(tag.tag())!!
        // A code for this memory is 34 characters long.
        assertEquals(34, code.length)
        assertEquals(SmartTags.smartCode(0x0A0B), decoder.decodeHash(code))
        // Reading the tag directly gives the same result as decoding its code.
        assertEquals(SmartTags.smartCode(0x0A0B), decoder.readSmartCode(tag.tag()))
        // Read Single Block, blocks 0 to 6, once for the code and once for the read.
        assertEquals((0..6).map { listOf<Byte>(0x02, 0x20, it.toByte()) }, tag.commands.take(7).map { it.toList() })
        // A tag whose memory is not laid out as a smart-code tag gives null.
        assertNull(decoder.readSmartCode(NfcVTag(ByteArray(24)).tag()))
    }

    @Test
    fun wrongCheckCharacterOrLengthIsRefused() {
        val code = SmartTags.code(2)
        // Changing only the last character fails, so that character is a check over the rest.
        assertNull(decoder.decodeHash(SmartTags.withWrongCheck(code)))
        // One character too many: refused whatever the check character.
        for (check in table) assertNull(decoder.decodeHash(code.dropLast(1) + "1" + check))
    }

    @Test
    fun framesAreReadAndUnknownTagsFail() {
        // Frames: tag 3 carries the HWPID, 0x0A0B; tag 4 carries the first field, 5. Each tag-6
        // frame drops its leading byte and adds the rest as hex, giving "12AB0C". Tag-7 frames add
        // zero-terminated text, "ab" then "c". A final 0 nibble ends the payload.
        val payload = NibbleWriter().apply {
            writeFrame(3, byteArrayOf(0x0A, 0x0B))
            writeFrame(4, byteArrayOf(5))
            writeFrame(6, byteArrayOf(2, 0x12, 0xAB.toByte()))
            writeFrame(6, byteArrayOf(1, 0x0C))
            writeFrame(7, "ab".toByteArray() + 0)
            writeFrame(7, "c".toByteArray() + 0)
            writeNibble(0)
        }.finish()
        // No MID or IBK frame was written, so those fields come back empty.
        assertEquals(SmartCode(5, ByteArray(0), IntArray(0), 0x0A0B, "12AB0C", "abc"), parse(payload))
        // Tags 5, 8 and 15 fail the whole parse, even after a valid tag-3 frame.
        for (unknown in listOf(5, 8, 15)) {
            val bad = NibbleWriter().apply { writeFrame(3, byteArrayOf(0, 2)); writeFrame(unknown.toByte(), byteArrayOf(1)); writeNibble(0) }
            assertNull(parse(bad.finish()))
        }
    }

    @Test
    fun nibblesRoundTrip() {
        val writer = NibbleWriter()
        (1..14).forEach { writer.writeNibble(it.toByte()) }
        // Odd nibble count before the bytes, so they straddle byte boundaries.
        writer.writeFrame(9, byteArrayOf(0x5A, 0xC3.toByte()))
        // Fourteen nibbles, the tag nibble 9 and two bytes make 19 nibbles, which finish() rounds
        // up to 10 bytes.
        val data = writer.finish()
        assertEquals(10, data.size)
        val reader = NibbleReader(data)
        assertEquals((1..14).toList(), List(14) { reader.readNibble().toInt() })
        assertEquals(9, reader.readNibble().toInt())
        assertArrayEquals(byteArrayOf(0x5A, 0xC3.toByte()), byteArrayOf(reader.readByte(), reader.readByte()))
        // This is the padding nibble added by finish().
        assertEquals(0, reader.readNibble().toInt())
    }
}
