package org.jaltetor.demo.base

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import org.jaltetor.demo.ext.classTag
import org.jaltetor.demo.support.AnalyticsLogger
import org.koin.android.ext.android.get
import q.a.d
import kotlin.coroutines.CoroutineContext

/**
 * The layout is handed to Fragment's constructor, which inflates it.
 */
abstract class BaseFragment(@LayoutRes layoutResId: Int) : Fragment(layoutResId), CoroutineScope {

    private val scope = MainScope()
    override val coroutineContext: CoroutineContext get() = scope.coroutineContext

    protected val settings by lazy(LazyThreadSafetyMode.NONE) {
        get<AnalyticsLogger>()
    }

    override fun j0() {
        super.j0()
        initViews()
    }

    override fun w0() {
        super.w0()
        d.c(classTag()).a("onResume()")
    }

    override fun s0() {
        super.s0()
        d.c(classTag()).a("onPause()")
    }

    override fun h0() {
        d.c(classTag()).a("onDestroy()")
        // Cancels every coroutine in this fragment's scope before the superclass call; the scope
        // is never recreated.
        coroutineContext.cancel()
        super.h0()
    }

    abstract fun initViews()
}
