/*
 * Gives fragments a common base: the framework inflates the layout passed to Fragment's
 * constructor, a main-thread coroutine scope lasts until onDestroy, and each subclass supplies
 * initViews, which runs from onStart.
 */
package org.jaltetor.demo.base

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import org.jaltetor.demo.ext.classTag
import org.jaltetor.demo.support.AnalyticsLogger
import org.koin.android.ext.android.get
import timber.log.Timber
import kotlin.coroutines.CoroutineContext

abstract class BaseFragment(@LayoutRes layoutResId: Int) : Fragment(layoutResId), CoroutineScope {

    private val scope = MainScope()
    override val coroutineContext: CoroutineContext get() = scope.coroutineContext

    protected val settings by lazy(LazyThreadSafetyMode.NONE) {
        get<AnalyticsLogger>()
    }

    override fun onStart() {
        super.onStart()
        // onStart repeats each time the fragment becomes visible again, so initViews can run
        // several times for the same view.
        initViews()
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
        // The scope ends in onDestroy, not onDestroyView, so its coroutines can outlive the
        // fragment's view.
        coroutineContext.cancel()
        super.onDestroy()
    }

    abstract fun initViews()
}
