/*
 * Feeds PixlaLoginSmsViewModel one queued MockWebServer reply per call and reads the state it ends
 * in after submitPin. A JSON string body gives CONNECTED and keeps that string, with a Bearer
 * prefix, as the stored login's token. A 400 reply gives UNAUTHORIZED, and a 500 reply or an empty
 * 200 body gives ERROR.
 */
package org.jaltetor.demo.ui.login.pixlasms

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.jaltetor.demo.Screens
import org.jaltetor.demo.data.AppPreferences
import org.jaltetor.demo.data.models.PixlaLogin
import org.jaltetor.demo.network.RestClient
import org.jaltetor.demo.ui.login.pixlasms.PixlaLoginSmsViewModel.LoginState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.context.stopKoin
import org.koin.core.get
import org.robolectric.RobolectricTestRunner

/** The SMS step's answers to states, for codes the cloud stand-in never gives. */
@RunWith(RobolectricTestRunner::class)
class PixlaLoginSmsViewModelTest : KoinComponent {
    private val server = MockWebServer().apply { start() }

    @After
    fun tearDown() {
        server.shutdown()
        stopKoin()
    }

    /**
     * Each call makes a new view model but reuses the one server, whose queue answers requests in
     * order, so one enqueue per call keeps each reply matched to its call.
     */
    private fun stateFor(response: MockResponse): LoginState? {
        RestClient.pixlaBaseUrl = server.url("/").toString()
        server.enqueue(response)
        val vm = PixlaLoginSmsViewModel()
        vm.submitPin("123456")
        // Waits for both a state and loading false, so a state set while the request is still
        // running is not read early.
        Screens.idleUntil(5000) { vm.state.value != null && vm.loading.value == false }
        return vm.state.value
    }

    @Test
    fun answersToStatesAndBearerToken() {
        get<AppPreferences>().pixlaLogin = PixlaLogin("ann@example.com", "u", "")
        // The body "abc" is a JSON string; the check below shows that the quotes are stripped and
        // Bearer is added before the token is stored.
        assertEquals(LoginState.CONNECTED, stateFor(MockResponse().setBody("\"abc\"")))
        assertEquals(PixlaLogin("ann@example.com", "u", "Bearer abc"), get<AppPreferences>().pixlaLogin)
        assertEquals(LoginState.UNAUTHORIZED, stateFor(MockResponse().setResponseCode(400)))
        assertEquals(LoginState.ERROR, stateFor(MockResponse().setResponseCode(500)))
        assertEquals(LoginState.ERROR, stateFor(MockResponse()))
    }
}
