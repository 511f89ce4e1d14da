/*
 * Tests Pixla sign-in as LoginActivity hosts its fragments, with a local cloud server holding two
 * accounts. One account signs in with a password alone; the other also needs an SMS PIN. The flow
 * runs from the login fragment, through the optional SMS fragment, to a device list. Helpers type
 * into fields, click, and wait for toasts or for the device list to show one row. A final test
 * uses MockWebServer to feed status codes the cloud server never returns, and checks the login
 * state that each one produces.
 */
package org.jaltetor.demo.ui.login.auth

import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.jaltetor.demo.R
import org.jaltetor.demo.Screens
import org.jaltetor.demo.data.AppPreferences
import org.jaltetor.demo.network.RestClient
import org.jaltetor.demo.ui.login.LoginActivity
import org.jaltetor.demo.ui.login.pixla.PixlaDevicesFragment
import org.jaltetor.demo.ui.login.pixlasms.PixlaLoginSmsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.context.stopKoin
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import standin.Cloud

/** Sign-in from the login screen's Pixla button, as LoginActivity hosts the fragments. */
@RunWith(RobolectricTestRunner::class)
class PixlaLoginFragmentTest : KoinComponent {
    /**
     * Each account has one device, so a successful sign-in shows a list with exactly one row.
     */
    private val cloud = Cloud().apply {
        addAccount("ann@example.com", "secret")
        // The third argument gives this account an SMS PIN, which sends its sign-in through the
        // SMS step.
        addAccount("sms@example.com", "secret", "123456")
        addDevice("ann@example.com", "81985529216486895", "Gateway A")
        addDevice("sms@example.com", "255", "Gateway S")
        start()
    }

    @Before
    fun setUp() {
        RestClient.pixlaBaseUrl = cloud.url
    }

    @After
    fun tearDown() {
        cloud.shutdown()
        stopKoin()
    }

    /**
     * The fragment currently in the container tells which sign-in step is showing.
     */
    private fun current(a: LoginActivity): Fragment? = a.supportFragmentManager.findFragmentById(R.id.fl_container)

    private fun openPixla(): LoginActivity {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        a.findViewById<View>(R.id.b_pixla).performClick()
        assertTrue(Screens.idleUntil(2000) { current(a) is PixlaLoginFragment })
        return a
    }

    private fun type(a: LoginActivity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    private fun signIn(a: LoginActivity, email: String, password: String) {
        type(a, R.id.email_value, email)
        type(a, R.id.password_value, password)
        a.findViewById<View>(R.id.b_login).performClick()
    }

    private fun toastAfter(a: LoginActivity, action: () -> Unit): String? {
        ShadowToast.reset()
        action()
        // Waits up to 5000 ms and then returns whatever toast is latest, null if none appeared.
        Screens.idleUntil(5000) { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()?.toString()
    }

    private fun devicesShown(a: LoginActivity) = Screens.idleUntil(5000) {
        current(a) is PixlaDevicesFragment && a.findViewById<RecyclerView>(R.id.rv_devices)?.adapter?.itemCount == 1
    }

    @Test
    fun blankAndInvalidEmailAreRefused() {
        val a = openPixla()
        // A single space counts as an empty email.
        assertEquals(a.getString(R.string.empty_email), toastAfter(a) { signIn(a, " ", "secret") })
        assertEquals(a.getString(R.string.invalid_email), toastAfter(a) { signIn(a, "ann-at-example", "secret") })
        // A refused email leaves the user on the sign-in fragment.
        assertTrue(current(a) is PixlaLoginFragment)
    }

    @Test
    fun signInShowsDeviceListWithBearerToken() {
        val a = openPixla()
        signIn(a, "ann@example.com", "secret")
        assertTrue(devicesShown(a))
        // A successful sign-in stores the email and token in AppPreferences.
        val login = get<AppPreferences>().pixlaLogin
        assertEquals("ann@example.com", login.email)
        // The token must be "Bearer " followed by 36 hex digits and dashes; the token is passed as
        // the failure message so a mismatch shows it.
        assertTrue(login.token, login.token.matches(Regex("Bearer [0-9a-f-]{36}")))

        // Back, sign in again: one device list on top of the sign-in screen, each message once.
        val depth = a.supportFragmentManager.backStackEntryCount
        a.onBackPressed()
        assertTrue(Screens.idleUntil(2000) { current(a) is PixlaLoginFragment })
        signIn(a, "ann@example.com", "secret")
        assertTrue(devicesShown(a))
        // An equal back-stack depth shows that the second sign-in replaced the device list instead
        // of stacking another one.
        assertEquals(depth, a.supportFragmentManager.backStackEntryCount)
        a.onBackPressed()
        assertEquals(a.getString(R.string.wrong_password), toastAfter(a) { signIn(a, "ann@example.com", "nope") })
        // Idles long enough for a second copy of the toast to appear if one were shown.
        Screens.idleUntil(300) { false }
        // The toast count was reset inside toastAfter, so a count of one means the wrong-password
        // message was shown only once.
        assertEquals(1, ShadowToast.shownToastCount())
    }

    /** 202 opens the SMS step; a short PIN is refused there, a wrong one is told, the right one signs in. */
    @Test
    fun smsStepSignsIn() {
        val a = openPixla()
        signIn(a, "sms@example.com", "secret")
        assertTrue(Screens.idleUntil(5000) { current(a) is PixlaLoginSmsFragment })
        val pin = { p: String -> type(a, R.id.sms_value, p); a.findViewById<View>(R.id.b_confirm).performClick() }
        // Five digits are refused as an invalid PIN without being checked against the server.
        assertEquals(a.getString(R.string.invalid_pin), toastAfter(a) { pin("12345") })
        assertEquals(a.getString(R.string.wrong_pin), toastAfter(a) { pin("654321") })
        pin("123456")
        assertTrue(devicesShown(a))
        assertTrue(get<AppPreferences>().pixlaLogin.token.startsWith("Bearer "))
    }

    @Test
    fun wrongPasswordAndServerDownAreTold() {
        val a = openPixla()
        assertEquals(a.getString(R.string.wrong_password), toastAfter(a) { signIn(a, "ann@example.com", "nope") })
        cloud.shutdown()
        // With the server shut down, the request fails, the connection-failed toast is shown, and
        // the user stays on the sign-in fragment.
        assertEquals(a.getString(R.string.pixla_connection_failed), toastAfter(a) { signIn(a, "ann@example.com", "secret") })
        assertTrue(current(a) is PixlaLoginFragment)
    }

    /** Codes the stand-in never gives: 400 is a refusal like 401; a 200 without a string token and a 500 are errors. */
    @Test
    fun statusCodesToStates() {
        val server = MockWebServer().apply { start() }
        // Points Pixla requests at the mock server, which answers one queued response per request.
        RestClient.pixlaBaseUrl = server.url("/").toString()
        fun stateFor(response: MockResponse): PixlaLoginViewModel.PixlaLoginState? {
            server.enqueue(response)
            // A new view model for each response keeps one test case's state from leaking into the
            // next.
            val vm = PixlaLoginViewModel()
            vm.login("ann@example.com", "secret")
            // Waits until a state has been set and loading has finished, for at most 5000 ms.
            Screens.idleUntil(5000) { vm.state.value != null && vm.loading.value == false }
            return vm.state.value
        }
        try {
            assertEquals(PixlaLoginViewModel.PixlaLoginState.UNAUTHORIZED, stateFor(MockResponse().setResponseCode(400)))
            // MockResponse defaults to status 200, so this case differs from the next only in
            // having a body.
            assertEquals(PixlaLoginViewModel.PixlaLoginState.ERROR, stateFor(MockResponse().setBody("{\"token\":\"t\"}")))
            assertEquals(PixlaLoginViewModel.PixlaLoginState.ERROR, stateFor(MockResponse().setResponseCode(500)))
            // None of these responses may leave a stored token.
            assertEquals("", get<AppPreferences>().pixlaLogin.token)
        } finally {
            // The server is shut down even when an assertion above fails.
            server.shutdown()
        }
    }
}
