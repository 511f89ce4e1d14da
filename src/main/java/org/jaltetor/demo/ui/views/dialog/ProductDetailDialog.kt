/*
 * Constructing this shows a non-cancelable dialog for a SmartCode, with a progress panel until the
 * product for the code's hwpid arrives. init runs in a fixed order: showDialog binds the buttons
 * and shows the window, the progress panel turns on, then loadProduct fetches on the IO dispatcher
 * and fills the name, company and picture on the main thread. The buttons and the missing-code
 * path cancel the shared SupervisorJob, so a pending fetch is dropped once the dialog closes.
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
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jaltetor.demo.R
import org.jaltetor.demo.ViewIds
import org.jaltetor.demo.data.models.SmartCode
import org.jaltetor.demo.ext.showToast
import org.jaltetor.demo.network.RestClient
import org.jaltetor.demo.rests.models.Product
import org.koin.core.KoinComponent
import org.koin.core.get
import kotlin.coroutines.CoroutineContext

class ProductDetailDialog(
        private val context: Context,
        private val titleRes: Int,
        private val smartCode: SmartCode? = null,
        private val code: String = "",
        private val callback: (String) -> Unit = { }
) : CoroutineScope, KoinComponent {

    private var dialog: Dialog? = null
    private val restClient by lazy(LazyThreadSafetyMode.NONE) { get<RestClient>() }
    private val job = SupervisorJob()
    // Cancelling coroutineContext cancels job, which stops any fetch still delayed or in flight.
    override val coroutineContext: CoroutineContext = Dispatchers.IO + job

    @SuppressLint("InflateParams")
    private val dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_node_connect, null)

    init {
        showDialog()
        setProgressVisible(true)
        loadProduct()
    }

    private fun showDialog() {
        // The listeners read dialog only when clicked, so they can be bound before dialog is
        // assigned below.
        bindActions()
        val dialog = Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(dialogLayout)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCancelable(false)
            show()
        }

        this.dialog = dialog
    }

    private fun showProduct(product: Product) {
        loadPicture(product.pictureUrl)

        dialogLayout.findViewById<MaterialTextView>(ViewIds.tv_product_name).text = product.name
        dialogLayout.findViewById<MaterialTextView>(ViewIds.tv_company_name).text = product.company
    }

    private fun bindActions() {
        // There are three modes. A positive hwpid with a non-blank code and a callback other than
        // NoOpAction asks the question and offers Cancel. A positive hwpid alone shows a plain
        // product-detail title. Otherwise, for example with a null smartCode (hwpid read as -1), a
        // toast reports the error and the dialog still opens.
        if ((smartCode?.hwpid ?: -1) > 0 && code.isNotBlank() && callback != (NoOpAction as Any)) {
            dialogLayout.findViewById<MaterialTextView>(ViewIds.tv_question).visibility = View.VISIBLE
            dialogLayout.findViewById<MaterialTextView>(ViewIds.tv_title).text = dialogLayout.context.getString(titleRes)
            dialogLayout.findViewById<MaterialButton>(ViewIds.b_cancel).visibility = View.VISIBLE
            dialogLayout.findViewById<MaterialButton>(ViewIds.b_cancel).setOnClickListener {
                coroutineContext.cancel()
                dialog?.dismiss()
            }
        } else if ((smartCode?.hwpid ?: -1) > 0) {
            dialogLayout.findViewById<MaterialTextView>(ViewIds.tv_title).text = dialogLayout.context.getString(R.string.product_detail)
        } else {
            dialogLayout.context.showToast(R.string.connect_device_error)
        }

        smartCode?.dataBlock?.let {
            if (it.isNotEmpty()) {
                dialogLayout.findViewById<MaterialTextView>(ViewIds.tv_dataBlock).text = dialogLayout.context.getString(R.string.smart_code_data_block, it)
                dialogLayout.findViewById<MaterialTextView>(ViewIds.tv_dataBlock).visibility = View.VISIBLE
            }
        }

        smartCode?.text?.let {
            if (it.isNotEmpty()) {
                dialogLayout.findViewById<MaterialTextView>(ViewIds.tv_text).text = dialogLayout.context.getString(R.string.smart_code_text, it)
                dialogLayout.findViewById<MaterialTextView>(ViewIds.tv_text).visibility = View.VISIBLE
            }
        }

        // OK dismisses in every mode and passes code to callback, even a blank code in the
        // detail-only mode.
        dialogLayout.findViewById<MaterialButton>(ViewIds.b_ok).setOnClickListener {
            coroutineContext.cancel()
            dialog?.dismiss()
            callback(code)
        }
    }

    private fun loadPicture(url: String) {
        // The no_thumbnail placeholder shows until the image at url loads.
        Glide.with(context).load(url).apply(RequestOptions().placeholder(R.drawable.no_thumbnail).fitCenter().dontAnimate().disallowHardwareConfig()).into(dialogLayout.findViewById<AppCompatImageView>(ViewIds.iv_product_image))
    }

    private fun loadProduct() {
        smartCode?.let {
            launch {
                delay(250)
                val result = restClient.getProduct(it.hwpid)

                // View updates run on the main thread. Value and error are checked separately, and
                // the progress panel is hidden either way.
                withContext(Dispatchers.Main) {
                    result.value?.let { showProduct(it) }
                    if (result.error != null) {
                        context.showToast(R.string.network_error)
                    }

                    setProgressVisible(false)
                }
            }
        } ?: kotlin.run {
            // With no smartCode nothing is fetched, and because init already showed the dialog, it
            // is dismissed here.
            coroutineContext.cancel()
            context.showToast(R.string.network_error)
            dialog?.dismiss()
        }
    }

    private fun setProgressVisible(v: Boolean) {
        dialogLayout.findViewById<LinearLayout>(ViewIds.ll_progress).visibility = if (v) View.VISIBLE else View.GONE
    }
}
