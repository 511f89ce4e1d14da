/*
 * Lets the user enter an SMS PIN for the Pixla login, sends it through PixlaLoginSmsViewModel and
 * reacts to what comes back. onViewCreated observes the view model's state and loading on the view
 * lifecycle, so those observers go away with the view. Both the keyboard's GO action and the
 * confirm button run submitPin, which checks the PIN's length before sending it. A CONNECTED state
 * opens PixlaDevicesFragment and then resets the view model.
 */
package org.jaltetor.demo.ui.login.pixlasms

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import org.jaltetor.demo.R
import org.jaltetor.demo.ViewIds
import org.jaltetor.demo.ext.classTag
import org.jaltetor.demo.ext.hideKeyboard
import org.jaltetor.demo.ext.observe
import org.jaltetor.demo.ext.showToast
import org.jaltetor.demo.ext.toText
import org.jaltetor.demo.ui.login.LoginBaseFragment
import org.jaltetor.demo.ui.login.pixla.PixlaDevicesFragment
import timber.log.Timber

class PixlaLoginSmsFragment : LoginBaseFragment(R.layout.fragment_login_pixla_sms) {

    /**
     * Created on first access, which here always happens on the main thread, so no locking is
     * used. The factory gets this fragment as the owner.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        PixlaLoginSmsViewModelFactory(this).create()
    }

    /**
     * These getters call requireView on every access, so they throw if read before onViewCreated
     * or after the view is destroyed.
     */
    private val contentProgress: FrameLayout
        get() = requireView().findViewById(ViewIds.rl_progress)

    private val contentSmsValueView: TextInputEditText
        get() = requireView().findViewById(ViewIds.sms_value)

    private val contentConfirmButton: MaterialButton
        get() = requireView().findViewById(ViewIds.b_confirm)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Timber.tag(classTag).d("onViewCreated()")

        viewLifecycleOwner.observe(viewModel.state) {
            handleLoginState(it)
        }
        viewLifecycleOwner.observe(viewModel.loading) { visible ->
            contentProgress.visibility = if (visible) View.VISIBLE else View.GONE
        }
        contentSmsValueView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                submitPin()
                true
            } else {
                false
            }
        }
        contentConfirmButton.setOnClickListener {
            submitPin()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar(true, R.string.toolbar_pixla_login)
    }

    private fun handleLoginState(state: PixlaLoginSmsViewModel.LoginState) {
        when (state) {
            PixlaLoginSmsViewModel.LoginState.CONNECTED -> {
                // Resetting to IDLE after navigating stops the latched CONNECTED value from
                // navigating again when LiveData hands it to a new observer.
                showFragment(PixlaDevicesFragment())
                viewModel.reset()
            }
            PixlaLoginSmsViewModel.LoginState.UNAUTHORIZED -> showToast(R.string.wrong_pin)
            PixlaLoginSmsViewModel.LoginState.ERROR -> showToast(R.string.pixla_connection_failed)
            PixlaLoginSmsViewModel.LoginState.IDLE -> {
            }
        }
    }

    private fun submitPin() {
        hideKeyboard()
        val pin = contentSmsValueView.toText()
        // Only the length is checked. "12345" shows the invalid-PIN toast, while "123456" or any
        // longer text is sent.
        if (pin.length < 6) {
            showToast(R.string.invalid_pin)
        } else {
            viewModel.submitPin(pin)
        }
    }
}
