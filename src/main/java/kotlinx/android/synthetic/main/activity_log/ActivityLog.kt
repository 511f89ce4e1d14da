// Stands for the view accessors that the Kotlin Android Extensions plugin would generate for layout/activity_log.xml.
package kotlinx.android.synthetic.main.activity_log

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.jaltetor.demo.R

/**
 * Each read runs findViewById again and caches nothing, so the activity's content view must
 * already hold this id.
 */
val Activity.swipe_to_refresh: SwipeRefreshLayout
    get() = findViewById(R.id.swipe_to_refresh)

/**
 * Looked up anew on every read, like swipe_to_refresh.
 */
val Activity.v_empty_list: TextView
    get() = findViewById(R.id.v_empty_list)

/**
 * Looked up anew on every read, like swipe_to_refresh.
 */
val Activity.rv_log: RecyclerView
    get() = findViewById(R.id.rv_log)
