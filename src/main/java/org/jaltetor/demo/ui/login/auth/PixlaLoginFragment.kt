/*
 * Runs the email and password form for the Pixla login. The button or the keyboard's Go action
 * calls submitLogin, which checks the email locally and passes both fields to the view model. The
 * view model's loading and state LiveData are observed for the view's lifetime, so progress and
 * results arrive as callbacks rather than return values. A CONNECTED or TWO_FACTOR state navigates
 * to the next fragment and then resets the view model to IDLE, which renderState ignores.
 */
package org.jaltetor.demo.ui.login.auth

import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import kotlin.LazyThreadSafetyMode.NONE
import org.jaltetor.demo.R
import org.jaltetor.demo.ext.classTag
import org.jaltetor.demo.ext.hideKeyboard
import org.jaltetor.demo.ext.observe
import org.jaltetor.demo.ext.showToast
import org.jaltetor.demo.ext.toText
import org.jaltetor.demo.ui.login.LoginBaseFragment
import org.jaltetor.demo.ui.login.pixla.PixlaDevicesFragment
import org.jaltetor.demo.ui.login.pixlasms.PixlaLoginSmsFragment
import timber.log.Timber

class PixlaLoginFragment : LoginBaseFragment(R.layout.fragment_login_pixla) {

    /**
     * Resolved on first use through PixlaVmProvider, so the instance comes from this fragment's
     * own view model store and survives view recreation. NONE skips locking because it is read
     * from lifecycle callbacks and view listeners.
     */
    private val viewModel by lazy(NONE) { PixlaVmProvider(this).invoke() }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupToolbar(true, R.string.toolbar_pixla_login)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Timber.tag(classTag).d("onViewCreated()")

        // Observing with viewLifecycleOwner ties both subscriptions to the view. LiveData delivers
        // its latest value again when a new view subscribes, which is why the navigating states
        // are reset in renderState.
        viewLifecycleOwner.observe(viewModel.state) { state -> renderState(state) }
        viewLifecycleOwner.observe(viewModel.loading) { loading -> setProgressVisible(loading) }

        requireView().findViewById<MaterialButton>(R.id.b_login).setOnClickListener {
            submitLogin()
        }

        // Only IME_ACTION_GO submits and is reported as consumed; other actions return false so
        // the default handling runs.
        requireView().findViewById<TextInputEditText>(R.id.password_value).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                submitLogin()
                true
            } else false
        }

        // The password visibility toggle is tinted with enabledColors while the field has focus
        // and with grayColors otherwise.
        requireView().findViewById<TextInputEditText>(R.id.password_value)
            .setOnFocusChangeListener { _, hasFocus ->
                requireView().findViewById<TextInputLayout>(R.id.password_layout)
                    .setPasswordVisibilityToggleTintList(if (hasFocus) enabledColors else grayColors)
            }
    }

    override fun onResume() {
        super.onResume()
        // Refills the email with the one stored by the last login call and empties the password on
        // every resume, so a typed password does not survive leaving and returning.
        requireView().findViewById<TextInputEditText>(R.id.email_value).setText(viewModel.savedEmail)
        requireView().findViewById<TextInputEditText>(R.id.password_value).setText("")
    }

    private fun submitLogin() {
        hideKeyboard()

        val email = requireView().findViewById<TextInputEditText>(R.id.email_value).toText()
        // The blank check runs first so an empty field gets its own message instead of
        // invalid_email. Either failure returns without calling the view model.
        if (email.isBlank()) {
            showToast(R.string.empty_email)
            return
        }
        if (!isValidEmail(email)) {
            showToast(R.string.invalid_email)
            return
        }

        // The password is passed without any check and may be empty.
        viewModel.login(email, requireView().findViewById<TextInputEditText>(R.id.password_value).toText())
    }

    private fun isValidEmail(email: String): Boolean =
        Patterns.EMAIL_ADDRESS.matcher(email).matches()

    private fun setProgressVisible(loading: Boolean) {
        requireView().findViewById<FrameLayout>(R.id.rl_progress).visibility =
            if (loading) View.VISIBLE else View.GONE
    }

    private fun renderState(state: PixlaLoginViewModel.PixlaLoginState) {
        when (state) {
            PixlaLoginViewModel.PixlaLoginState.CONNECTED -> {
                // Both CONNECTED and TWO_FACTOR count as a successful login. reset posts IDLE so
                // that a redelivered value does not navigate twice when this view is created
                // again.
                settings.logLoginPixla(true)
                showFragment(PixlaDevicesFragment())
                viewModel.reset()
            }
            PixlaLoginViewModel.PixlaLoginState.TWO_FACTOR -> {
                settings.logLoginPixla(true)
                showFragment(PixlaLoginSmsFragment())
                viewModel.reset()
            }
            // UNAUTHORIZED and ERROR only log a failure and show a toast; the state is left as it
            // is.
            PixlaLoginViewModel.PixlaLoginState.UNAUTHORIZED -> {
                settings.logLoginPixla(false)
                showToast(R.string.wrong_password)
            }
            PixlaLoginViewModel.PixlaLoginState.ERROR -> {
                settings.logLoginPixla(false)
                showToast(R.string.pixla_connection_failed)
            }
            else -> Unit
        }
    }
}
