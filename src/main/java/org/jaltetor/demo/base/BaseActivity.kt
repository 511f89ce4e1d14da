/*
 * Gives activities a common base that sets an optional layout on creation and logs lifecycle
 * callbacks. It owns a main-thread coroutine scope that lasts until onDestroy. Permission-gated
 * actions go through runAction to one lazily built helper, and onRequestPermissionsResult hands
 * the system's answer back to that same helper.
 */
package org.jaltetor.demo.base

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import org.jaltetor.demo.ext.classTag
import org.jaltetor.demo.support.AnalyticsLogger
import org.jaltetor.demo.support.PermissionGroup
import org.jaltetor.demo.support.PermissionHelper
import org.koin.android.ext.android.get
import timber.log.Timber
import kotlin.coroutines.CoroutineContext

abstract class BaseActivity(
    @LayoutRes private val layoutResId: Int? = null
) : AppCompatActivity(), CoroutineScope {

    /**
     * MainScope pairs the main dispatcher with a supervisor job, so one failing child coroutine
     * does not cancel its siblings.
     */
    private val scope = MainScope()
    override val coroutineContext: CoroutineContext get() = scope.coroutineContext

    /**
     * Resolved from Koin on first access; NONE skips locking, so reads are expected from a single
     * thread.
     */
    protected val settings by lazy(LazyThreadSafetyMode.NONE) {
        get<AnalyticsLogger>()
    }

    /**
     * One instance must serve both the request made in runAction and the result forwarded in
     * onRequestPermissionsResult.
     */
    private val permissionHelper by lazy {
        PermissionHelper(this)
    }

    fun runAction(type: PermissionGroup, action: () -> Unit) {
        permissionHelper.withPermissions(type, action)
    }

    protected fun setupToolbar(titleText: String, isBackPointer: Boolean = true) {
        // When the theme provides no action bar, none of these settings are applied.
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(isBackPointer)
            setDisplayShowHomeEnabled(true)
            setTitle(titleText)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null id means the subclass sets its own content view.
        layoutResId?.let {
            setContentView(it)
        }
        Timber.tag(classTag).d("onCreate()")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Timber.tag(classTag).d("onRequestPermissionsResult()")
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        Timber.tag(classTag).d("onResume()")
    }

    override fun onPause() {
        super.onPause()
        Timber.tag(classTag).d("onPause()")
    }

    override fun onDestroy() {
        Timber.tag(classTag).d("onDestroy()")
        // Cancelling before super.onDestroy stops the coroutines this scope still has running.
        coroutineContext.cancel()
        super.onDestroy()
    }
}
