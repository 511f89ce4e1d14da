/*
 * Shows log entries in a RecyclerView, where each row holds the message, a direction icon and a
 * formatted timestamp. setEntries copies a list into the adapter's own list and clear empties it,
 * and each is followed by a full redraw. The inflater comes from Koin on first use, and the time
 * formatter is built once from the given pattern and locale.
 */
package org.jaltetor.demo.ui.log

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_log_entry.*
import org.jaltetor.demo.R
import org.jaltetor.demo.connection.MessageDirection
import org.jaltetor.demo.data.models.LogEntry
import org.koin.core.KoinComponent

class LogAdapter(
    private val context: Context,
    timeFormat: String,
    locale: Locale
) : RecyclerView.Adapter<LogAdapter.ViewHolder>(), KoinComponent {

    /**
     * Resolved from Koin once, on first use, without locking.
     */
    private val inflater by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get<LayoutInflater>()
    }

    private val entries: MutableList<LogEntry> = mutableListOf()

    private val timeFormatter by lazy {
        SimpleDateFormat(timeFormat, locale)
    }

    override fun getItemCount() = entries.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Reads the holder's current adapter position rather than the position argument.
        val entry = entries[holder.adapterPosition]
        holder.tv_message.text = entry.message
        // Any direction not listed below falls back to the unknown icon.
        holder.im_direction.setImageDrawable(ContextCompat.getDrawable(context,
            when (entry.direction) {
                MessageDirection.OUTGOING -> R.drawable.ic_outgoing
                MessageDirection.INCOMING -> R.drawable.ic_incomming
                MessageDirection.ERROR -> R.drawable.ic_error
                else -> R.drawable.ic_unknown
            }
        ))
        holder.tv_timestamp.text =
            timeFormatter.format(Date(entry.timestamp))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_log_entry, parent, false))
    }

    fun clear() {
        entries.clear()
        notifyDataSetChanged()
    }

    /**
     * The entries are copied, so later changes to the caller's list reach the adapter only when
     * setEntries is called again.
     */
    fun setEntries(log: List<LogEntry>) {
        entries.clear()
        entries.addAll(log)
        notifyDataSetChanged()
    }

    inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
