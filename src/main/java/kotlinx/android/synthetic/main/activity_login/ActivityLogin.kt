// Stands for the view accessors that the Kotlin Android Extensions plugin would generate for layout/activity_login.xml.
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import org.jaltetor.demo.R

/**
 * Found by id on every read, so the current layout must contain a Toolbar with this id.
 */
val Activity.toolbar: Toolbar
    get() = findViewById(R.id.toolbar)
