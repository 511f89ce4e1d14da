/*
 * Runs the broker connection form. Address, name and password go to
 * WebSocketLoginViewModel.connect, and the view model's state LiveData drives a progress overlay,
 * a failure toast or the move to BrokerActivity. onResume registers the connection callback and
 * refills address and name from storage, while onPause writes them back with an empty password. A
 * floating speed dial offers NFC and QR code entry through the host LoginActivity, and a second
 * button switches to the Pixla login.
 */
package org.jaltetor.demo.ui.login.connection

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import io.github.kobakei.materialfabspeeddial.FabSpeedDial
import kotlin.LazyThreadSafetyMode.NONE
import org.jaltetor.demo.R
import org.jaltetor.demo.support.PermissionGroup
import org.jaltetor.demo.ext.classTag
import org.jaltetor.demo.ext.hideKeyboard
import org.jaltetor.demo.ext.observe
import org.jaltetor.demo.ext.showToast
import org.jaltetor.demo.ext.startActivityForResult
import org.jaltetor.demo.ext.startNewTask
import org.jaltetor.demo.ext.toText
import org.jaltetor.demo.ui.broker.BrokerActivity
import org.jaltetor.demo.ui.login.LoginActivity
import org.jaltetor.demo.ui.login.LoginBaseFragment
import org.jaltetor.demo.ui.login.auth.PixlaLoginFragment
import org.jaltetor.demo.ui.scanner.ScanActivity
import timber.log.Timber

class WebSocketLoginFragment : LoginBaseFragment(R.layout.fragment_login) {

    /**
     * Obtained through WebSocketVmProvider from this fragment's own view model store.
     */
    private val viewModel by lazy(NONE) { WebSocketVmProvider(this).invoke() }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupToolbar(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Timber.tag(classTag).d("onViewCreated()")

        // Subscribed with viewLifecycleOwner, so a recreated view receives the last state again.
        viewLifecycleOwner.observe(viewModel.state) { state -> renderState(state) }

        requireView().findViewById<TextInputEditText>(R.id.password_value).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                attemptLogin()
                true
            } else false
        }

        // The state is reset to IDLE before switching, so a stale CONNECTED or ERROR is not
        // rendered again when this view is recreated.
        requireView().findViewById<MaterialButton>(R.id.b_pixla).setOnClickListener {
            viewModel.resetState()
            showFragment(PixlaLoginFragment())
        }

        requireView().findViewById<MaterialButton>(R.id.b_connect).setOnClickListener {
            attemptLogin()
        }

        requireView().findViewById<FabSpeedDial>(R.id.fab_search).apply {

            // Both actions cast the host to LoginActivity, so the fragment must live in that
            // activity; any other item id is ignored.
            addOnMenuItemClickListener { _, _, itemId ->
                when (itemId) {
                    R.id.action_nfc -> (activity as LoginActivity).startNfcReading()
                    // The scan is started inside runAction with the CAMERA permission group.
                    R.id.action_qr_code -> (activity as LoginActivity).runAction(PermissionGroup.CAMERA) {
                        // request code of the QR code scan
                        (activity as LoginActivity).startActivityForResult(
                            ScanActivity::class.java,
                            21845
                        )
                    }
                }
            }
        }

        requireView().findViewById<TextInputEditText>(R.id.password_value)
            .setOnFocusChangeListener { _, hasFocus ->
                requireView().findViewById<TextInputLayout>(R.id.password_layout)
                    .setPasswordVisibilityToggleTintList(if (hasFocus) enabledColors else grayColors)
            }
    }

    override fun onResume() {
        super.onResume()
        // Registers the view model's listener on the enumerator on each resume, before the user
        // can press connect.
        viewModel.observeConnection()

        val login = viewModel.savedLogin

        requireView().findViewById<TextInputEditText>(R.id.address_value).setText(login.address)
        requireView().findViewById<TextInputEditText>(R.id.name_value).setText(login.name)
    }

    override fun onPause() {
        super.onPause()
        // Only address and name are kept here; passing an empty password overwrites the one that
        // connect saved.
        viewModel.saveLogin(
            requireView().findViewById<TextInputEditText>(R.id.address_value).toText(),
            requireView().findViewById<TextInputEditText>(R.id.name_value).toText(),
            ""
        )
    }

    private fun attemptLogin() {
        hideKeyboard()

        val address = requireView().findViewById<TextInputEditText>(R.id.address_value).toText()

        // Only the address is required; name and password may be empty.
        if (address.isBlank()) {
            showToast(R.string.empty_address)
            return
        }

        viewModel.connect(
            url = requireView().findViewById<TextInputEditText>(R.id.address_value).toText(),
            name = requireView().findViewById<TextInputEditText>(R.id.name_value).toText(),
            password = requireView().findViewById<TextInputEditText>(R.id.password_value).toText()
        )
    }

    private fun renderState(state: WebSocketLoginViewModel.ConnectionState) {
        when (state) {
            WebSocketLoginViewModel.ConnectionState.CONNECTING -> {
                // Progress is shown here and hidden only on ERROR; CONNECTED leaves it visible
                // while BrokerActivity starts.
                requireView().findViewById<FrameLayout>(R.id.rl_progress).visibility = View.VISIBLE
            }
            WebSocketLoginViewModel.ConnectionState.CONNECTED -> {
                val bundle = Bundle()
                settings.logLoginBroker(true)
                bundle.putBoolean("logged_in", true)
                // BrokerActivity is started through startNewTask with logged_in set to true.
                startNewTask(BrokerActivity::class.java, bundle)
            }
            WebSocketLoginViewModel.ConnectionState.ERROR -> {
                settings.logLoginBroker(false)
                requireView().findViewById<FrameLayout>(R.id.rl_progress).visibility = View.GONE
                showToast(R.string.connection_failed)
            }
            else -> Unit
        }
    }
}
