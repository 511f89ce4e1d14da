/*
 * Stand-in for an NFC-V (ISO 15693) tag held to the phone, for tests and manual runs under
 * Robolectric, where there is no NFC radio: it builds an android.nfc.Tag whose tag service (the
 * framework's hidden INfcTag binder, which the NFC system service implements on a device) answers
 * android.nfc.tech.NfcV's connect, transceive, isConnected and close from the memory bytes given
 * to it. Served commands: Read Single Block (0x20) and Read Multiple Blocks (0x23); a block past
 * the memory answers the ISO 15693 error 0x10 (block not available), another command 0x01 (not
 * supported). No Robolectric class is used here; a test puts tag() into the intent it delivers.
 * Under Robolectric, NfcV's connect, isConnected and close are shadowed (ShadowBasicTagTechnology)
 * and never reach the tag service, so tag() hands the Tag out with NFC-V already selected, as a
 * successful connect would leave it; transceive is not shadowed and reaches the service here.
 */
package standin

import android.nfc.ErrorCodes
import android.nfc.INfcTag
import android.nfc.NdefMessage
import android.nfc.Tag
import android.nfc.TransceiveResult
import android.nfc.tech.NfcV
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import java.util.concurrent.CopyOnWriteArrayList

class NfcVTag(
    /** The tag's user memory, block after block (a short last block is padded with zeros). */
    private val memory: ByteArray,
    private val blockSize: Int = 4,
    private val uid: ByteArray = byteArrayOf(0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0xE0.toByte())
) {
    companion object {
        /** TagTechnology.NFC_V, the technology code NfcV connects with. */
        private const val NFC_V = 5
        private const val FLAG_ERROR = 0x01
        private const val FLAG_ADDRESSED = 0x20
        private const val FLAG_OPTION = 0x40
        private const val MAX_TRANSCEIVE = 253
    }

    /** Every command received through transceive, in order. */
    val commands: MutableList<ByteArray> = CopyOnWriteArrayList()

    /** False once the tag is taken away: connect and transceive then fail as with a lost tag. */
    @Volatile var present = true

    private val blocks: Int get() = (memory.size + blockSize - 1) / blockSize

    /** A new Tag for this tag, as the system puts it under NfcAdapter.EXTRA_TAG. */
    fun tag(): Tag {
        val extras = Bundle().apply {
            putByte(NfcV.EXTRA_RESP_FLAGS, 0)
            putByte(NfcV.EXTRA_DSFID, 0)
        }
        return Tag(uid, intArrayOf(NFC_V), arrayOf(extras), 1, 1L, service).apply { setConnectedTechnology(NFC_V) }
    }

    private fun block(index: Int, security: Boolean): ByteArray =
        (if (security) byteArrayOf(0) else ByteArray(0)) +
            ByteArray(blockSize) { memory.getOrElse(index * blockSize + it) { 0 } }

    private fun error(code: Int) = byteArrayOf(FLAG_ERROR.toByte(), code.toByte())

    /** The ISO 15693 answer to one request frame: flags, command, [UID if addressed], parameters. */
    private fun answer(request: ByteArray): ByteArray {
        if (request.size < 2) return error(0x02)
        val flags = request[0].toInt()
        // The UID bytes of an addressed request are skipped and never compared with [uid], so any
        // UID gets an answer; a real ISO 15693 tag stays silent when an addressed request carries
        // a UID that is not its own.
        val params = if (flags and FLAG_ADDRESSED != 0) 10 else 2
        val security = flags and FLAG_OPTION != 0
        val first = request.getOrNull(params)?.let { it.toInt() and 0xFF } ?: return error(0x02)
        val count = when (request[1].toInt() and 0xFF) {
            0x20 -> 1
            0x23 -> (request.getOrNull(params + 1)?.let { it.toInt() and 0xFF } ?: return error(0x02)) + 1
            else -> return error(0x01)
        }
        if (first + count > blocks) return error(0x10)
        return (first until first + count).fold(byteArrayOf(0)) { acc, i -> acc + block(i, security) }
    }

    private val binder = Binder()

    private val service = object : INfcTag {
        override fun asBinder(): IBinder = binder
        override fun connect(nativeHandle: Int, technology: Int): Int =
            if (present && technology == NFC_V) ErrorCodes.SUCCESS else ErrorCodes.ERROR_IO
        override fun reconnect(nativeHandle: Int): Int = connect(nativeHandle, NFC_V)
        override fun getTechList(nativeHandle: Int): IntArray = intArrayOf(NFC_V)
        override fun isNdef(nativeHandle: Int): Boolean = false
        override fun isPresent(nativeHandle: Int): Boolean = present
        override fun transceive(nativeHandle: Int, data: ByteArray, raw: Boolean): TransceiveResult {
            commands.add(data.copyOf())
            return when {
                !present -> TransceiveResult(TransceiveResult.RESULT_TAGLOST, null)
                data.size > MAX_TRANSCEIVE -> TransceiveResult(TransceiveResult.RESULT_EXCEEDED_LENGTH, null)
                else -> TransceiveResult(TransceiveResult.RESULT_SUCCESS, answer(data))
            }
        }
        override fun ndefRead(nativeHandle: Int): NdefMessage? = null
        override fun ndefWrite(nativeHandle: Int, msg: NdefMessage?): Int = ErrorCodes.ERROR_NOT_SUPPORTED
        override fun ndefMakeReadOnly(nativeHandle: Int): Int = ErrorCodes.ERROR_NOT_SUPPORTED
        override fun ndefIsWritable(nativeHandle: Int): Boolean = false
        override fun formatNdef(nativeHandle: Int, key: ByteArray?): Int = ErrorCodes.ERROR_NOT_SUPPORTED
        override fun rediscover(nativeHandle: Int): Tag? = if (present) tag() else null
        // The timeout is accepted but not kept, so getTimeout keeps returning 0; on a device the
        // NFC service stores the timeout for each technology and reports it back.
        override fun setTimeout(technology: Int, timeout: Int): Int = ErrorCodes.SUCCESS
        override fun getTimeout(technology: Int): Int = 0
        override fun resetTimeouts() {}
        override fun canMakeReadOnly(ndefType: Int): Boolean = false
        override fun getMaxTransceiveLength(technology: Int): Int = MAX_TRANSCEIVE
        override fun getExtendedLengthApdusSupported(): Boolean = false
        // The cookie is ignored and the tag always counts as up to date, whereas the NFC service
        // on a device compares the cookie with the current tag's and answers false once another
        // tag has been discovered.
        override fun isTagUpToDate(cookie: Long): Boolean = true
    }
}
