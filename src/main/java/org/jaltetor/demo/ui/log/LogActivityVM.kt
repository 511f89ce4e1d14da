/*
 * Backs the log screen: loadLog reads the verbose flag and the stored log entries into LiveData,
 * and updateVerbose and clearLog change them. exportLog writes the loaded entries to a text file
 * in a Downloads/IQRF folder. Each action runs in a coroutine started with launch, and results
 * reach observers through postValue. exportLog writes whatever entries.value holds at that moment,
 * so entries reach the file only after loadLog has posted them, and after clearLog the file holds
 * just the header. The export result is the file's absolute path, or null when any step throws.
 */
package org.jaltetor.demo.ui.log

import android.os.Environment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlinx.coroutines.launch
import org.jaltetor.demo.base.BaseViewModel
import org.jaltetor.demo.connection.MessageDirection
import org.jaltetor.demo.data.models.LogEntry
import timber.log.Timber

class LogActivityVM : BaseViewModel() {

    /**
     * Renders one entry as a blank-line separator, then a bracketed direction tag ([<] incoming,
     * [>] outgoing, [E] error, [?] anything else), then the formatted timestamp, then the message
     * on its own line.
     */
    private fun formatEntry(entry: LogEntry, format: SimpleDateFormat) =
        StringBuilder()
            .append("\n\n")
            .append(
                "[${
                    when (entry.direction) {
                        MessageDirection.INCOMING -> "<"
                        MessageDirection.OUTGOING -> ">"
                        MessageDirection.ERROR -> "E"
                        else -> "?"
                    }
                }] " +
                    format.format(entry.timestamp)
            )
            .append("\n")
            .append(entry.message)
            .toString()

    private fun buildHeader(gateway: String?, exported: String): String {
        val gatewayHeader = "GATEWAY: $gateway"
        val exportedHeader = "EXPORTED: $exported"
        val headerLine = "".padEnd(20.coerceAtLeast(max(gatewayHeader.length, exportedHeader.length)), '*')
        return "\n" +
               headerLine + "\n" +
               "IQRF NETWORK MANAGER" + "\n" +
               gatewayHeader + "\n" +
               exportedHeader + "\n" +
               headerLine
    }

    private val exportResult = MutableLiveData<String?>()
    val exportResultData: LiveData<String?> = exportResult
    private val mutableEntries = MutableLiveData<List<LogEntry>?>()
    val entries: LiveData<List<LogEntry>?> = mutableEntries

    /**
     * A null list, as posted by clearLog or before loadLog has posted, counts as empty.
     */
    fun isEntriesEmpty() = entries.value?.isEmpty() ?: true

    /**
     * Changed only inside the launched coroutines, so a read right after updateVerbose may still
     * return the old value.
     */
    var verbose: Boolean = false
        private set

    fun loadLog() {
        launch {
            verbose = dataStore.isLogVerbose
            mutableEntries.postValue(enumerator.getLogs())
        }
    }

    fun updateVerbose(enabled: Boolean) {
        launch {
            dataStore.isLogVerbose = enabled
            enumerator.setVerbose(enabled)
            verbose = enabled
        }
    }

    fun clearLog() {
        launch {
            enumerator.clearLog()
            mutableEntries.postValue(null)
        }
    }

    fun exportLog(
        fileTimeFormat: String,
        exportTimeFormat: String,
        logTimeFormat: String,
        locale: Locale
    ) {
        launch {
            try {
                val now = System.currentTimeMillis()
                val nowDate = Date(now)
                val entryTimeFormat = SimpleDateFormat(logTimeFormat, locale)
                val fileNameFormat = SimpleDateFormat(fileTimeFormat, locale)
                val exportedTimeFormat = SimpleDateFormat(exportTimeFormat, locale)
                val exportTimeString = String.format(exportedTimeFormat.format(nowDate))
                val fileName = String.format("%s.txt", fileNameFormat.format(nowDate))
                val path = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "IQRF")
                if (!path.exists()) {
                    path.mkdirs()
                }
                val file = File(path, fileName)
                FileWriter(file).apply {
                    // Closed even when a write fails, so the file handle is released.
                    try {
                        append(buildHeader(enumerator.getAddress(), exportTimeString))
                        // Uses the list last posted to entries rather than reading the log again,
                        // so an export after clearLog writes no entries.
                        entries.value?.forEach {
                            append(formatEntry(it, entryTimeFormat))
                        }
                        append("\n\n")
                        flush()
                    } finally {
                        close()
                    }
                }
                exportResult.postValue(file.absolutePath)
            } catch (e: Exception) {
                Timber.e(e)
                exportResult.postValue(null)
            }
        }
    }
}
