/*
 * Base for the peripheral views: holds the bound address and callback that subclass click handlers
 * read, and a Koin-injected LayoutInflater. Each subclass must assign layout in its init block,
 * since layout is lateinit and is used by bind.
 */
package org.jaltetor.demo.ui.views.peripheral

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import org.jaltetor.demo.ui.broker.NodeActionCallback
import org.koin.core.KoinComponent
import org.koin.core.inject

abstract class PeripheryView : FrameLayout, KoinComponent {
    /**
     * Null means not yet bound; subclass handlers skip the callback while it is null.
     */
    protected var address: Int? = null
    protected var callback: NodeActionCallback? = null
    protected lateinit var layout: View

    protected val inflater: LayoutInflater by inject()

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )
}
