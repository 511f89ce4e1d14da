/*
 * Backs a RecyclerView of network nodes, where each row shows name, product, a Glide-loaded
 * thumbnail and status, plus an expandable dock of peripheral controls built from the node's
 * enumeration. The adapter owns a mutable node list. Its update methods find rows by address,
 * change the Node in place and notify only the touched position, while setNodes and clear rebuild
 * everything. Expansion lives in Node.itemsVisible: ExpandClickListener flips it,
 * updateExpandState renders it, and each rebind restores it. Peripheral views and the detail
 * dialog all receive the shared NodeActionCallback.
 */
package org.jaltetor.demo.ui.broker

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ViewTarget
import com.google.android.material.textview.MaterialTextView
import kotlinx.android.extensions.LayoutContainer
import org.jaltetor.demo.R
import org.jaltetor.demo.ViewIds
import org.jaltetor.demo.data.models.EnumNode
import org.jaltetor.demo.data.models.Node
import org.jaltetor.demo.data.models.NodeStatus
import org.jaltetor.demo.data.models.Sensor
import org.jaltetor.demo.ext.isDebug
import org.jaltetor.demo.ui.views.peripheral.BinoutView
import org.jaltetor.demo.ui.views.peripheral.LedColor
import org.jaltetor.demo.ui.views.peripheral.LedView
import org.jaltetor.demo.ui.views.peripheral.LightView
import org.jaltetor.demo.ui.views.peripheral.PeripherySensorView
import org.koin.core.KoinComponent

class NodesAdapter(
    val context: Context,
    val callback: NodeActionCallback
) : RecyclerView.Adapter<NodesAdapter.NodeViewHolder>(), KoinComponent {
    /**
     * LazyThreadSafetyMode.NONE skips locking; the inflater is read only in onCreateViewHolder,
     * which RecyclerView calls on the UI thread.
     */
    private val inflaterLazy = lazy(LazyThreadSafetyMode.NONE, KoinInflaterProvider(this, null, null))
    private val inflater: LayoutInflater get() = inflaterLazy.value
    /**
     * Holds rows in display order; addNode prepends, so the newest addition sits at position 0.
     */
    private val nodes: MutableList<Node> = mutableListOf()

    inner class NodeViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
    }

    /**
     * Renames every row with this address, not just the first, and notifies each one; when no row
     * matches, nothing changes and nothing is notified.
     */
    fun updateName(address: Int, name: String) {
        nodes.forEachIndexed { i, node ->
            if (node.iqrf.address == address) {
                node.info.name = name
                notifyItemChanged(i)
            }
        }
    }

    /**
     * Rows whose status already equals the new one are skipped without a rebind; the first row
     * that matches the address and differs is updated, and then the method returns.
     */
    fun updateStatus(address: Int, status: NodeStatus) {
        nodes.forEachIndexed { i, node ->
            if (node.iqrf.address == address && node.status != status) {
                node.status = status
                notifyItemChanged(i)
                return
            }
        }
    }

    fun updateSensors(address: Int, sensors: List<Sensor>) {
        nodes.forEachIndexed { i, node ->
            if (node.iqrf.address == address) {
                // Copies each field into the existing sensor objects, which keeps their identity,
                // and does so only when the counts match. For example, 3 stored against 4 received
                // leaves the row untouched and unnotified. Either way the method returns after the
                // first address match.
                if (node.enum.sensors.size == sensors.size) {
                    for (j in node.enum.sensors.indices) {
                        node.enum.sensors[j].name = sensors[j].name
                        node.enum.sensors[j].unit = sensors[j].unit
                        node.enum.sensors[j].value = sensors[j].value
                        node.enum.sensors[j].isBreakdown = sensors[j].isBreakdown
                        node.enum.sensors[j].decimalPlaces = sensors[j].decimalPlaces
                    }
                    notifyItemChanged(i)
                }

                return
            }
        }
    }

    fun updateEnum(node: EnumNode) {
        nodes.forEachIndexed { i, n ->
            if (n.iqrf.address == node.address) {
                // Each matching row is collapsed and given the new enumeration before the rebind,
                // and populateDock then rebuilds the dock from it.
                n.itemsVisible = false
                n.enum = node
                notifyItemChanged(i)
            }
        }
    }

    /**
     * Forces the new node to start collapsed and inserts it at the top, so every existing position
     * shifts down by one.
     */
    fun addNode(node: Node) {
        node.itemsVisible = false
        nodes.add(0, node)
        notifyItemInserted(0)
    }

    fun setNodes(nodes: List<Node>) {
        this.nodes.clear()
        this.nodes.addAll(nodes)
        notifyDataSetChanged()
    }

    fun clear() {
        nodes.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return nodes.size
    }

    /**
     * Removes only the first row with this address and returns at once, so iteration never
     * continues over the list after it has shrunk.
     */
    fun removeByAddress(address: Int) {
        nodes.forEachIndexed { i, node ->
            if (address == node.iqrf.address) {
                nodes.removeAt(i)
                notifyItemRemoved(i)
                return
            }
        }
    }

    /**
     * Renders itemsVisible onto a holder: the collapse icon and a visible dock when expanded, the
     * expand icon and a gone dock otherwise. It never changes the flag itself.
     */
    fun updateExpandState(node: Node, holder: NodeViewHolder) {
        if (node.itemsVisible) {
            holder.containerView.findViewById<AppCompatImageView>(ViewIds.expand_collapse_icon).setImageDrawable(context.getDrawable(R.drawable.ic_collapse))
            holder.containerView.findViewById<LinearLayout>(ViewIds.item_dock).visibility = View.VISIBLE
        } else {
            holder.containerView.findViewById<AppCompatImageView>(ViewIds.expand_collapse_icon).setImageDrawable(context.getDrawable(R.drawable.ic_expand))
            holder.containerView.findViewById<LinearLayout>(ViewIds.item_dock).visibility = View.GONE
        }
    }

    /**
     * Only clears the flags and sends no notify, so rows on screen keep their look until they are
     * next bound.
     */
    fun collapseAll() {
        for (node in nodes)
            node.itemsVisible = false
    }

    override fun onBindViewHolder(holder: NodeViewHolder, position: Int) {
        val node = nodes[holder.adapterPosition]
        holder.containerView.findViewById<MaterialTextView>(ViewIds.name).text = node.info.name
        holder.containerView.findViewById<MaterialTextView>(ViewIds.product).text = node.info.product
        loadThumbnail(holder.containerView.findViewById<AppCompatImageView>(ViewIds.image), node.info.pictureUrl)
        showStatus(holder.containerView.findViewById<MaterialTextView>(ViewIds.status_text), holder.containerView.findViewById<AppCompatImageView>(ViewIds.status_image), node.status)

        // Listeners are recreated on every bind, so a recycled holder acts on the node it now
        // shows.
        holder.containerView.findViewById<LinearLayout>(ViewIds.header).setOnClickListener(HeaderClickListener(node, this, holder))

        // Only nodes with peripheries get a rebuilt dock and a visible expand control; calling
        // updateExpandState here reapplies the stored itemsVisible after recycling.
        if (node.enum.hasPeripheries()) {
            populateDock(node, holder)
            holder.containerView.findViewById<LinearLayout>(ViewIds.expand_collapse_layout).visibility = View.VISIBLE
            updateExpandState(node, holder)
            holder.containerView.findViewById<LinearLayout>(ViewIds.expand_collapse_layout).setOnClickListener(ExpandClickListener(node, this, holder))
        } else {
            holder.containerView.findViewById<LinearLayout>(ViewIds.expand_collapse_layout).visibility = View.GONE
        }
    }

    private fun showStatus(text: TextView, image: ImageView, status: NodeStatus) {
        text.text = context.getString(status.textRes)
        image.setImageDrawable(context.getDrawable(status.drawableRes))
    }

    /**
     * Shows no_thumbnail until the image at url loads; hardware bitmaps are disallowed and no
     * animation is run.
     */
    private fun loadThumbnail(view: ImageView, url: String): ViewTarget<ImageView, Drawable> {
        return Glide.with(context)
            .load(url)
            .apply(RequestOptions().placeholder(R.drawable.no_thumbnail).fitCenter().dontAnimate().disallowHardwareConfig())
            .into(view)
    }

    private fun populateDock(node: Node, holder: NodeViewHolder) {
        val dock = holder.containerView.findViewById<LinearLayout>(ViewIds.item_dock)
        // Clears the views left from a previous bind, so recycled rows do not pile up controls.
        dock.removeAllViews()

        // LED controls are added only when isDebug() is true; binary outputs, lights and sensors
        // follow in that order.
        if (isDebug()) {
            if (node.enum.redLed) {
                val led = LedView(context)
                led.bind(node.iqrf.address, LedColor.RED, "Red LED", callback)
                dock.addView(led)
            }
            if (node.enum.greenLed) {
                val led = LedView(context)
                led.bind(node.iqrf.address, LedColor.GREEN, "Green LED", callback)
                dock.addView(led)
            }
        }

        // Adds one control per index, all tied to this node's address; for example, binouts = 2
        // gives BinoutView indexes 0 and 1.
        if (node.enum.binouts > 0) {
            (0 until node.enum.binouts).forEach {
                val binout = BinoutView(context)
                binout.bind(node.iqrf.address, it, callback)
                dock.addView(binout)
            }
        }

        if (node.enum.lights > 0) {
            (0 until node.enum.lights).forEach {
                val light = LightView(context)
                light.bind(node.iqrf.address, it, callback)
                dock.addView(light)
            }
        }

        if (node.enum.sensors.isNotEmpty()) {
            // Each sensor view is bound to the sensor object itself, the same instance that
            // updateSensors writes into.
            node.enum.sensors.forEach {
                val sensor = PeripherySensorView(context)
                sensor.bindSensor(it, callback)
                dock.addView(sensor)
            }
        }
    }

    /**
     * Every row uses the node_view layout; attachToRoot is false because RecyclerView attaches the
     * view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NodeViewHolder {
        val v = inflater.inflate(R.layout.node_view, parent, false)
        return NodeViewHolder(v)
    }

    /**
     * Pairs each node's enumeration address with the indexes from 0 up to its sensor count; 3
     * sensors give [0, 1, 2], and none gives an empty array. It keys on enum.address, whereas the
     * update methods match iqrf.address.
     */
    fun getSensorIndexes(): List<Pair<Int, IntArray>> {
        return nodes.map {
            val address = it.enum.address
            val indexes = IntArray(it.enum.sensors.size)
            for (i in 0 until it.enum.sensors.size)
                indexes[i] = i
            return@map Pair(address, indexes)
        }
    }

    fun getSensorIndexesByAddress(address: Int): IntArray {
        // Uses the first node whose enumeration address matches; an unknown address yields an
        // empty array rather than null.
        val n = nodes.find { it.enum.address == address }
        if (n != null) {
            val indexes = IntArray(n.enum.sensors.size)
            for (i in 0 until n.enum.sensors.size)
                indexes[i] = i
            return indexes
        }
        return intArrayOf()
    }
}
