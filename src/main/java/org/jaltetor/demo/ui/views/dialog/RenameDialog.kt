/*
 * Shows a text field prefilled with a node's current name and hands the edited name to result,
 * either when the rename button is pressed or when the keyboard's done action fires. Construction
 * inflates the layout, shows the dialog, then fills the field and attaches the listeners. Both
 * submit paths share one check, so blank input leaves the dialog open with nothing reported. The
 * close button dismisses without calling result.
 */
package org.jaltetor.demo.ui.views.dialog

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import org.jaltetor.demo.R
import org.jaltetor.demo.ViewIds

class RenameDialog(private val context: Context, nodeName: String, private val result: ((String) -> Unit)) {

    @SuppressLint("InflateParams")
    private val dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_rename_node, null)
    private lateinit var dialog: Dialog

    init {
        showDialog()
        fillName(nodeName)
        bindEditorAction()
        bindCloseButton()
    }

    private fun showDialog() {
        val alertDialogBuilder = AlertDialog.Builder(context).setView(dialogLayout)

        // Bound before the dialog is assigned, which is fine because submit can only run on a
        // click after construction has finished.
        dialogLayout.findViewById<MaterialButton>(ViewIds.b_rename).apply {
            setOnClickListener { submit() }
        }

        dialog = alertDialogBuilder.create().apply {
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            show()
        }
    }

    private fun bindCloseButton() {
        dialogLayout.findViewById<MaterialButton>(ViewIds.b_close).apply {
            setOnClickListener {
                dialog.dismiss()
            }
        }
    }

    private fun bindEditorAction() {
        dialogLayout.findViewById<TextInputEditText>(ViewIds.new_name).setOnEditorActionListener { _, actionId, _ ->

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submit()
            }
            // Returning false leaves the event unconsumed, so the text view's default handling for
            // the done action, such as hiding the keyboard, still runs.
            false
        }
    }

    private fun fillName(name: String) {
        dialogLayout.findViewById<TextInputEditText>(ViewIds.new_name).apply {
            setText(name)
            // Selecting the whole name lets typing replace it outright.
            selectAll()
        }
    }

    private fun submit() {
        val newName = dialogLayout.findViewById<TextInputEditText>(ViewIds.new_name).text.toString()

        // Empty or whitespace-only text is rejected. Other text is passed untrimmed, so " Pump "
        // arrives with its spaces.
        if (!newName.isBlank()) {
            // The result is delivered before the dialog closes.
            result.invoke(newName)
            dialog.dismiss()
        }
    }
}
