/*
 * Shows a progress dialog with no title bar and no way to cancel by Back or outside taps, as soon
 * as it is constructed. It holds a title, an optional message and a cancel button. Property
 * initialisers run in declaration order, so the layout is inflated and the dialog shown before
 * init fills in the texts and wires the cancel button. Callers can later change the title or
 * message, check isShowing, or dismiss it.
 */
package org.jaltetor.demo.ui.views.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import org.jaltetor.demo.R
import org.jaltetor.demo.ViewIds

class ProgressDialog(
    private val context: Context,
    titleRes: Int,
    private var message: String? = null,
    private val cancelAction: () -> Unit = {}
) {
    // The constructor value is stored without running this setter, so init sets the first title
    // text itself, and later assignments refresh the view.
    var titleRes = titleRes
        set(value) {
            field = value
            layout.findViewById<MaterialTextView>(ViewIds.progress_title).text = context.getString(field)
        }

    @SuppressLint("InflateParams")
    private val layout: View =
        LayoutInflater.from(context).inflate(R.layout.dialog_progress, null)

    private val dialog: Dialog = Dialog(layout.context, R.style.ThemeDialog).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(layout)
        // A transparent window background leaves only the layout's own drawing visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back presses and outside taps do nothing, so only the cancel button or dismiss() closes
        // it.
        setCancelable(false)
        show()
    }

    init {
        with(layout) {
            findViewById<MaterialTextView>(ViewIds.progress_title).text = context.getString(titleRes)
            setMessage(message)
            findViewById<MaterialButton>(ViewIds.b_cancel).setOnClickListener {
                // Closes first, then runs cancelAction, which defaults to doing nothing.
                dialog.dismiss()
                cancelAction.invoke()
            }
        }
    }

    fun dismiss() {
        dialog.dismiss()
    }

    val isShowing: Boolean
        get() = dialog.isShowing

    // Null sets the view to GONE so it takes no space, while any non-null text, even an empty one,
    // makes it visible. The message property is not updated here.
    fun setMessage(text: String?) {
        layout.findViewById<MaterialTextView>(ViewIds.progress_message).apply {
            if (text != null) {
                this.text = text
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }
}
