// Stands for the view accessors that the Kotlin Android Extensions plugin would generate for layout/item_log_entry.xml.
package kotlinx.android.synthetic.main.item_log_entry

import android.widget.ImageView
import android.widget.TextView
import kotlinx.android.extensions.LayoutContainer
import org.jaltetor.demo.R

/**
 * containerView!! throws NullPointerException when the container holds no view, and each read
 * searches the view tree again.
 */
val LayoutContainer.tv_message: TextView
    get() = containerView!!.findViewById(R.id.tv_message)

/**
 * Same lookup as tv_message: no caching, and the container view must be set.
 */
val LayoutContainer.im_direction: ImageView
    get() = containerView!!.findViewById(R.id.im_direction)

/**
 * Same lookup as tv_message: no caching, and the container view must be set.
 */
val LayoutContainer.tv_timestamp: TextView
    get() = containerView!!.findViewById(R.id.tv_timestamp)
