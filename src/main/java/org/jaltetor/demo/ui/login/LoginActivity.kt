/*
 * Hosts the login screens in one container and shows product details read from an NFC tag or
 * returned by another activity. NFC reading starts in startNfcReading, which shows a progress
 * dialog and turns on foreground dispatch. A discovered tag arrives in onNewIntent and goes to the
 * view model. The decoded result comes back through the LiveData observed in onCreate, and
 * showSmartCode turns dispatch off and shows the result. Fragments call replaceFragment and
 * updateToolbar to change the screen and toolbar.
 */
package org.jaltetor.demo.ui.login

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.view.MenuItem
import android.view.View

import androidx.annotation.StringRes

import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.coroutines.launch

import org.jaltetor.demo.R
import org.jaltetor.demo.base.BaseActivity
import org.jaltetor.demo.data.models.SmartCode
import org.jaltetor.demo.ext.classTag
import org.jaltetor.demo.ext.observe
import org.jaltetor.demo.ext.showToast
import org.jaltetor.demo.support.DialogHelper
import org.jaltetor.demo.ui.login.connection.WebSocketLoginFragment
import org.jaltetor.demo.ui.views.dialog.ProductDetailDialog
import org.jaltetor.demo.ui.views.dialog.ProgressDialog

import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class LoginActivity : BaseActivity(R.layout.activity_login) {

    private val viewModel: LoginActivityVM by viewModel()
    /**
     * Null on devices without NFC hardware, which is why startNfcReading checks it before anything
     * else.
     */
    private val nfcAdapter: NfcAdapter? by lazy { NfcAdapter.getDefaultAdapter(this) }
    private val nfcPendingIntent by lazy {
        // SINGLE_TOP delivers the tag intent to this running instance through onNewIntent instead
        // of starting a new activity.
        // It is mutable so that the system can add the discovered tag to it.
        PendingIntent.getActivity(this, 0, Intent(this, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE)
    }
    /**
     * Kept so that onPause can tell whether a read is still waiting, by checking if this dialog is
     * showing.
     */
    private var nfcDialog: ProgressDialog? = null

    private fun disableNfcDispatch() = nfcAdapter?.disableForegroundDispatch(this)

    private fun showSmartCode(smartCode: SmartCode?) {
        // Dispatch is turned off whenever a result arrives, including a failed null decode, so
        // later taps need a new startNfcReading call.
        disableNfcDispatch()
        settings.logLoginNfc(smartCode != null)
        smartCode?.let {
            ProductDetailDialog(this, R.string.product_detail, smartCode)
        } ?: showToast(R.string.nfc_reading_tag_error)
    }

    fun startNfcReading() {
        when {
            nfcAdapter == null -> showToast(R.string.nfc_not_available)
            // The adapter exists but NFC is switched off, so the user is offered the system NFC
            // settings screen.
            nfcAdapter?.isEnabled != true -> DialogHelper.showDialogRes(this, R.string.nfc_reader, R.string.nfc_reader_settings) {
                startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
            }
            else -> {
                nfcDialog = ProgressDialog(this, R.string.nfc_reader, getString(R.string.nfc_reading_tag)) {
                    disableNfcDispatch()
                }
                // Null filters and tech lists route every discovered tag to this activity as
                // ACTION_TAG_DISCOVERED, the only action onNewIntent handles.
                nfcAdapter?.enableForegroundDispatch(this, nfcPendingIntent, null, null)
            }
        }
    }

    /**
     * The first screen is added without the back stack, so pressing back leaves the activity
     * instead of returning to an empty container.
     */
    fun replaceFragment(fragment: LoginBaseFragment, addToBackStack: Boolean = true) {
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.fl_container, fragment)
            if (addToBackStack) {
                addToBackStack(null)
            }
        }.commit()
    }

    fun updateToolbar(visible: Boolean, @StringRes title: Int?) {
        toolbar.visibility = if (visible) View.VISIBLE else View.GONE
        // A null title resource gives an empty title.
        toolbar.title = title?.let { getString(it) }.orEmpty()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.tag(classTag).d("onActivityResult()")
        when (requestCode) {
            // QR code scanner result
            21845 -> {
                // Results other than RESULT_OK are ignored with no message; a missing extra gives
                // null and shows the invalid-code toast.
                if (resultCode == Activity.RESULT_OK) {
                    val smartCode = data?.extras?.getSerializable("SMART_CODE") as SmartCode?
                    settings.logLoginQr(smartCode != null)
                    smartCode?.let {
                        ProductDetailDialog(this, R.string.product_detail, smartCode)
                    } ?: showToast(R.string.invalid_qr_code)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        replaceFragment(WebSocketLoginFragment(), false)
        // Both NFC success and failure reach the user through this observer, because the view
        // model posts null when decoding fails.
        observe(viewModel.smartCodeLiveData) { smartCode -> showSmartCode(smartCode) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Timber.tag(classTag).d("onNewIntent()")
        launch {
            when (intent.action) {
                NfcAdapter.ACTION_TAG_DISCOVERED -> {
                    // The waiting dialog closes as soon as a tag is seen, before decoding starts.
                    nfcDialog?.dismiss()
                    val tag = intent.getParcelableExtra<Parcelable>(NfcAdapter.EXTRA_TAG) as Tag
                    viewModel.tagToHwpid(tag)
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        Timber.tag(classTag).d("onOptionsItemSelected()").let {
            when (item.itemId) {
                android.R.id.home -> {
                    onBackPressed()
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }
        }

    override fun onPause() {
        nfcDialog?.apply {
            if (isShowing) {
                dismiss()
                // Foreground dispatch has to be turned off before the activity leaves the
                // foreground, so a pending read is cancelled here before super.onPause.
                disableNfcDispatch()
            }
        }
        super.onPause()
    }
}
