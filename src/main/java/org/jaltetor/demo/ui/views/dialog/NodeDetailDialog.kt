/*
 * Builds and immediately shows a dialog about one node: its name, product, manufacturer, address,
 * home page, status and picture, plus action buttons that report back through a
 * NodeActionCallback. All work happens during construction. The layout is inflated first, then the
 * dialog is created and shown, and only then are views filled and listeners attached. Each action
 * button closes the dialog before calling the callback, mostly with the node's address. The
 * home-page text opens a browser only when the stored URL passes a simple check.
 */
package org.jaltetor.demo.ui.views.dialog

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import org.jaltetor.demo.R
import org.jaltetor.demo.ViewIds
import org.jaltetor.demo.data.models.Node
import org.jaltetor.demo.data.models.NodeStatus
import org.jaltetor.demo.ext.showToast
import org.jaltetor.demo.ui.broker.NodeActionCallback

class NodeDetailDialog(
    private val context: Context,
    private val node: Node,
    private val callback: NodeActionCallback
) {
    /**
     * Inflated with no parent, so root layout params from the XML are not applied until setView
     * attaches it; the annotation only silences the lint warning about that.
     */
    @SuppressLint("InflateParams")
    private val dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_node_detail, null)
    /**
     * Assigned only in showDialog, so anything that touches it before showDialog has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dialog: Dialog

    init {
        // Must come first: bindHomePageLink looks its view up through the dialog, and every button
        // handler dismisses it.
        showDialog()
        bindNodeInfo()
        bindUnbondButton()
        bindUnbondFromCoordinatorButton()
        bindRenameButton()
        bindReenumerateButton()
        bindHomePageLink()
    }

    private fun showDialog() {
        val alertDialogBuilder = AlertDialog.Builder(context).setView(dialogLayout)

        dialog = alertDialogBuilder.create().apply {
            // Asks the window to show the soft keyboard when the dialog gets focus.
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            show()
        }
    }

    private fun bindHomePageLink() {
        // Unlike the other bind steps, this looks the view up through the dialog, which works only
        // because show() has already installed the layout in the dialog's window.
        dialog.findViewById<MaterialTextView>(ViewIds.company_web).apply {
            setOnClickListener {
                if (node.info.homePage.isNotEmpty() && node.info.homePage.contains('/')) {
                    val intentUrl = Uri.parse(node.info.homePage)
                    val browserIntent = Intent(Intent.ACTION_VIEW, intentUrl)

                    // If no installed activity accepts the view intent, the user gets a toast
                    // instead of startActivity throwing ActivityNotFoundException.
                    if (browserIntent.resolveActivity(context.packageManager) != null) {
                        context.startActivity(browserIntent)
                    } else {
                        context.showToast(R.string.you_have_no_browser)
                    }
                } else {
                    context.showToast(R.string.empty_home_page_url)
                }
            }
        }
    }

    private fun bindReenumerateButton() {
        dialogLayout.findViewById<MaterialButton>(ViewIds.b_reenumerate).apply {
            setOnClickListener {
                // The dialog closes before the callback runs, so anything the callback shows does
                // not appear on top of this dialog.
                dialog.dismiss()
                // Re-enumeration receives the whole iqrf object, while unbond and rename get only
                // its address.
                callback.onNodeReenumerate(node.iqrf)
            }
        }
    }

    private fun bindRenameButton() {
        dialogLayout.findViewById<MaterialButton>(ViewIds.b_rename).apply {
            setOnClickListener {
                dialog.dismiss()
                // The current name goes along with the address so the receiver can prefill a
                // rename field.
                callback.onNodeRename(node.iqrf.address, node.info.name)
            }
        }
    }

    private fun bindUnbondButton() {
        dialogLayout.findViewById<MaterialButton>(ViewIds.b_unbond).apply {
            setOnClickListener {
                dialog.dismiss()
                callback.onNodeUnbond(node.iqrf.address)
            }
        }
    }

    private fun bindUnbondFromCoordinatorButton() {
        dialogLayout.findViewById<MaterialButton>(ViewIds.b_unbond_from_coordinator).apply {
            setOnClickListener {
                dialog.dismiss()
                callback.onNodeUnbondFromCoordinator(node.iqrf.address)
            }
        }
    }

    private fun loadPicture(url: String) {
        // The no_thumbnail placeholder shows until the image arrives. fitCenter scales it to fit
        // while keeping its aspect ratio, dontAnimate skips the fade-in, and
        // disallowHardwareConfig keeps the bitmap in a software config.
        val requestOptions = RequestOptions().placeholder(R.drawable.no_thumbnail).fitCenter().dontAnimate().disallowHardwareConfig()
        Glide.with(context).load(url).apply(requestOptions)
            .into(dialogLayout.findViewById<AppCompatImageView>(ViewIds.image))
    }

    private fun bindNodeInfo() {
        dialogLayout.apply {
            findViewById<MaterialTextView>(ViewIds.name).text = node.info.name
            findViewById<MaterialTextView>(ViewIds.product).text = node.info.product
            findViewById<MaterialTextView>(ViewIds.manufacturer).text = node.info.manufacturer
            // The address is passed as the format argument of the device_address string resource.
            findViewById<MaterialTextView>(ViewIds.address).text =
                context.getString(R.string.device_address, node.iqrf.address)
            findViewById<MaterialTextView>(ViewIds.company_web).text =
                node.info.homePage.removePrefix("http://").removePrefix("https://")
        }

        showStatus(node.status)
        loadPicture(node.info.pictureUrl)
    }

    private fun showStatus(status: NodeStatus) {
        // Any status other than ONLINE or OFFLINE falls through to the unknown text and icon.
        when (status) {
            NodeStatus.ONLINE -> {
                dialogLayout.findViewById<MaterialTextView>(ViewIds.status_text).text =
                    dialogLayout.context.getString(R.string.status_online)
                dialogLayout.findViewById<AppCompatImageView>(ViewIds.status_image).setImageDrawable(
                    ContextCompat.getDrawable(
                        dialogLayout.context,
                        R.drawable.status_online
                    )
                )
            }
            NodeStatus.OFFLINE -> {
                dialogLayout.findViewById<MaterialTextView>(ViewIds.status_text).text =
                    dialogLayout.context.getString(R.string.status_offline)
                dialogLayout.findViewById<AppCompatImageView>(ViewIds.status_image).setImageDrawable(
                    ContextCompat.getDrawable(
                        dialogLayout.context,
                        R.drawable.status_offline
                    )
                )
            }
            else -> {
                dialogLayout.findViewById<MaterialTextView>(ViewIds.status_text).text =
                    dialogLayout.context.getString(R.string.status_unknown)
                dialogLayout.findViewById<AppCompatImageView>(ViewIds.status_image).setImageDrawable(
                    ContextCompat.getDrawable(
                        dialogLayout.context,
                        R.drawable.status_unknown
                    )
                )
            }
        }
    }
}
