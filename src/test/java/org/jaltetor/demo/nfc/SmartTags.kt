/*
 * Builds NFC-V tag memory in the layout SmartCodeDecoder reads, together with the SmartCode and
 * Base57 code such a tag should give. The MID and IBK are fixed, and only the HWPID varies. tap
 * hands a tag to an activity through Robolectric's NfcAdapter shadow, in the same way the system
 * delivers a discovered tag.
 */
package org.jaltetor.demo.nfc

import android.app.Activity
import android.content.Intent
import android.nfc.NfcAdapter
import org.jaltetor.demo.data.models.SmartCode
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import standin.NfcVTag

/** Smart-code tags for tests: NFC-V memory laid out as the decoder reads it, and its codes. */
object SmartTags {
    private val mid = byteArrayOf(0x11, 0x22, 0x33, 0x44)
    private val ibk = ByteArray(16) { (0xA0 + it).toByte() }

    /** 7 blocks of 4 bytes: MID at 1-4, IBK at 6-21, HWPID (big-endian) at 23-24. */
    fun memory(hwpid: Int): ByteArray = ByteArray(28).also {
        mid.copyInto(it, 1)
        ibk.copyInto(it, 6)
        // High byte first: HWPID 0x0A0B puts 0x0A at 23 and 0x0B at 24.
        it[23] = (hwpid shr 8).toByte()
        it[24] = hwpid.toByte()
    }

    fun tag(hwpid: Int) = NfcVTag(memory(hwpid))

    /** The Base57 code of such a tag, made by the app's own encoder. */
    fun code(hwpid: Int): String = SmartCodeDecoder().encodeTag(tag(hwpid).tag())!!

    /** [code] with another last (check) character. */
    fun withWrongCheck(code: String) = code.dropLast(1) + if (code.last() == '1') '2' else '1'

    /**
     * This is the value that decoding the tag should give. The first field is -1 and the strings
     * are empty. IBK bytes become unsigned ints: 0xA0 is -96 as a byte but 160 after "and 0xFF".
     */
    fun smartCode(hwpid: Int) = SmartCode(-1, mid, IntArray(16) { ibk[it].toInt() and 0xFF }, hwpid, "", "")

    /**
     * Holds [tag] to the phone while [controller]'s activity has foreground dispatch on: delivers
     * the intent the system would, with the action of the activity's filter (TAG_DISCOVERED without).
     */
    fun <A : Activity> tap(controller: ActivityController<A>, tag: NfcVTag) {
        // Fails at once if the activity has not enabled foreground dispatch, rather than
        // delivering an intent it would not receive.
        val adapter = shadowOf(NfcAdapter.getDefaultAdapter(controller.get()))
        check(adapter.enabledActivity === controller.get()) { "foreground dispatch is off" }
        // Only the first action of the first registered filter is used.
        val action = adapter.filters?.firstOrNull()?.getAction(0) ?: NfcAdapter.ACTION_TAG_DISCOVERED
        // The tag goes in as EXTRA_TAG, and newIntent routes the intent to the running activity.
        controller.newIntent(Intent(action).putExtra(NfcAdapter.EXTRA_TAG, tag.tag()))
    }
}
