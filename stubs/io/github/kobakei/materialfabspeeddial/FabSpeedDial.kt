// Stand-in for the FabSpeedDial widget of io.github.kobakei's material-fab-speed-dial, which no
// package registry here serves. Written from its callers: a floating action button that, tapped,
// shows the items of the menu named by app:fab_menu as labelled mini buttons and reports the item
// tapped to its listeners.
package io.github.kobakei.materialfabspeeddial

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton

class FabSpeedDial @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /** Told which menu item was tapped, with the mini button and label that show it. */
    fun interface OnMenuItemClickListener {
        fun onMenuItemClick(miniFab: FloatingActionButton?, label: TextView?, itemId: Int)
    }

    /** The items, read from the menu resource given as app:fab_menu (empty without one). */
    val menu: Menu = PopupMenu(context, this).menu

    /** The main button; tapping it opens or closes the menu. */
    val mainFab = FloatingActionButton(context)

    private val itemsLayout = LinearLayout(context)
    private val listeners = mutableListOf<OnMenuItemClickListener>()

    /** Whether the menu items are shown. */
    val isMenuOpen: Boolean
        get() = itemsLayout.visibility == VISIBLE

    init {
        orientation = VERTICAL
        gravity = Gravity.END
        itemsLayout.orientation = VERTICAL
        itemsLayout.gravity = Gravity.END
        itemsLayout.visibility = GONE
        addView(itemsLayout, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // The main icon is fixed here; the library's attributes for the main button's icon and
        // colours are not read.
        mainFab.setImageResource(android.R.drawable.ic_menu_search)
        mainFab.setOnClickListener { if (isMenuOpen) closeMenu() else openMenu() }
        addView(mainFab, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        // Only a fab_menu written on the element itself is found, not one given through a style or
        // theme as styled attributes would allow.
        val menuRes = (0 until (attrs?.attributeCount ?: 0))
            .firstOrNull { attrs!!.getAttributeName(it) == "fab_menu" }
            ?.let { attrs!!.getAttributeResourceValue(it, 0) } ?: 0
        if (menuRes != 0) MenuInflater(context).inflate(menuRes, menu)
        for (i in 0 until menu.size()) addItemView(menu.getItem(i).itemId)
    }

    fun addOnMenuItemClickListener(listener: OnMenuItemClickListener) {
        listeners.add(listener)
    }

    fun removeOnMenuItemClickListener(listener: OnMenuItemClickListener) {
        listeners.remove(listener)
    }

    fun openMenu() {
        // Shows the items at once; the library animates opening and closing.
        itemsLayout.visibility = VISIBLE
    }

    fun closeMenu() {
        itemsLayout.visibility = GONE
    }

    // One row per item: its title as a label, then a mini button with its icon; both report it.
    private fun addItemView(itemId: Int) {
        val item = menu.findItem(itemId)
        val row = LinearLayout(context)
        row.orientation = HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.visibility = if (item.isVisible) VISIBLE else GONE
        val pad = (8 * resources.displayMetrics.density).toInt()
        val label = TextView(context)
        label.text = item.title
        label.setPadding(pad, pad / 2, pad, pad / 2)
        val fab = FloatingActionButton(context)
        fab.size = FloatingActionButton.SIZE_MINI
        fab.setImageDrawable(item.icon)
        // The menu's icons keep their own colours, so the items can be told apart.
        fab.imageTintList = null
        fab.contentDescription = item.title
        val report = OnClickListener {
            closeMenu()
            listeners.toList().forEach { it.onMenuItemClick(fab, label, itemId) }
        }
        label.setOnClickListener(report)
        fab.setOnClickListener(report)
        row.addView(label)
        row.addView(fab, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            setMargins(pad, pad / 2, pad, pad / 2)
        })
        itemsLayout.addView(row)
    }
}
