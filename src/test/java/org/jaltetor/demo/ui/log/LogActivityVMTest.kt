/*
 * Checks the exported log file built by LogActivityVM. It covers the width of the rule line, the
 * tag given to each kind of entry, and what a cleared log exports. Messages are added through the
 * gateway and Enumerator, and each step waits until the log reaches the expected count. After
 * that, a fresh view model loads the log and exports it. The export path is read from
 * exportResultData and the file is parsed line by line.
 */
package org.jaltetor.demo.ui.log

import java.io.File
import java.util.Locale
import org.jaltetor.demo.Screens
import org.jaltetor.demo.connection.Enumerator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.context.stopKoin
import org.koin.core.get
import org.robolectric.RobolectricTestRunner
import standin.Gateway

/** The exported log file: its header rule, its entry tags, and a cleared log. */
@RunWith(RobolectricTestRunner::class)
class LogActivityVMTest : KoinComponent {
    private val gateway = Gateway().start()

    @After
    fun tearDown() {
        gateway.shutdown()
        stopKoin()
    }

    private fun connect() {
        get<Enumerator>().connect(gateway.url)
        assertTrue(Screens.idleUntil { get<Enumerator>().isConnected() })
    }

    /** Adds one message to the log through the stand-in and waits until [count] are logged. */
    private fun logged(count: Int, send: () -> Unit) {
        send()
        assertTrue(Screens.idleUntil { get<Enumerator>().getLogs().size == count })
    }

    /**
     * Each call builds a new view model, so it loads whatever the Enumerator holds at that moment.
     */
    private fun loaded(count: Int) = LogActivityVM().apply {
        loadLog()
        assertTrue(Screens.idleUntil { entries.value?.size == count })
    }

    /** Exports with a short export time ("EXPORTED: 12:34", under 20 characters) and reads the file back. */
    private fun export(vm: LogActivityVM): List<String> {
        vm.exportLog("yyMMdd_HHmmss", "HH:mm", "HH:mm:ss.SSS", Locale.US)
        // exportResultData carries the written file's path, and it stays null until the export
        // finishes.
        assertTrue(Screens.idleUntil { vm.exportResultData.value != null })
        return File(vm.exportResultData.value!!).readLines()
    }

    /**
     * Keeps only the lines made of a tag and a time, and returns their first three characters,
     * such as "[<]".
     */
    private fun tags(lines: List<String>) = lines.filter { it.matches(Regex("\\[.] \\d\\d:\\d\\d:\\d\\d\\.\\d{3}")) }.map { it.take(3) }

    @Test
    fun headerRuleIsAtLeast20AndEntriesAreTagged() {
        // With no connection, the gateway line is "GATEWAY: Error" (14 characters), so the rule
        // falls back to its minimum of 20 stars.
        val unconnected = export(loaded(0))
        assertEquals(listOf("", "*".repeat(20), "IQRF NETWORK MANAGER", "GATEWAY: Error"), unconnected.take(4))
        // Index 4 is the export-time line, and the rule at index 5 closes the header.
        assertEquals("*".repeat(20), unconnected[5])

        connect()
        // A bonded-devices request and its reply make two entries.
        logged(2) { get<Enumerator>().requestBondedDevices() }
        // A push that is not JSON is logged as the third entry.
        logged(3) { gateway.push("not json") }
        logged(4) { gateway.push("""{"mType":"iqrfRaw","data":{}}""") }
        val lines = export(loaded(4))
        val gatewayHeader = "GATEWAY: ${gateway.url}"
        // The gateway line is longer than 20 characters here, so the rule is exactly as long as
        // that line.
        assertEquals(listOf("*".repeat(gatewayHeader.length), "IQRF NETWORK MANAGER", gatewayHeader), lines.subList(1, 4))
        // Newest first: the pushed iqrfRaw message, the non-JSON push, the reply, and then the
        // request.
        assertEquals(listOf("[?]", "[E]", "[<]", "[>]"), tags(lines))
    }

    @Test
    fun clearedLogExportsOnlyTheHeader() {
        connect()
        logged(2) { get<Enumerator>().requestBondedDevices() }
        val vm = loaded(2)
        vm.clearLog()
        // Clearing has to empty both the view model's entries and the Enumerator's stored logs.
        assertTrue(Screens.idleUntil { vm.isEntriesEmpty() && get<Enumerator>().getLogs().isEmpty() })
        val lines = export(vm)
        assertEquals(emptyList<String>(), tags(lines))
        // After the six header lines, nothing but blank lines remains.
        assertTrue(lines.drop(6).all { it.isEmpty() })
    }
}
