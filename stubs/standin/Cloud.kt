// Stand-in for the cloud account service (sign-in with an optional SMS step, and the account's
// device list): the real service and its accounts can't be reached here, so this local server
// answers the app's PixlaApi calls (network/api/PixlaApi.kt) from accounts added in code.
package standin

import com.google.gson.Gson
import com.google.gson.JsonParser
import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.jaltetor.demo.rests.models.Device
import org.jaltetor.demo.rests.models.DevicesResponse
import org.jaltetor.demo.rests.models.Pagination

/**
 * POST api/login {email, password}: 200 + token (a JSON string), 202 when the account needs its SMS
 * PIN, 400 for a malformed body, 401 for an unknown e-mail or a wrong password.
 * POST api/login/sms {token: PIN}: 200 + token when the PIN is that of an account waiting for it
 * (after its 202), else 401. GET api/devices (Authorization: Bearer token, page, per-page): the
 * account's devices as a DevicesResponse (count = all of them), 401 without a valid token.
 */
class Cloud {
    private class Account(val password: String, val pin: String?) {
        val devices = CopyOnWriteArrayList<Device>()
    }

    private val gson = Gson()
    private val accounts = ConcurrentHashMap<String, Account>()
    private val tokens = ConcurrentHashMap<String, String>() // token -> e-mail
    private val waitingForPin = ConcurrentHashMap.newKeySet<String>() // e-mails after their 202
    private val server = MockWebServer().apply {
        setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        })
    }

    /** An account; with a [pin], login answers 202 and the PIN is then checked by api/login/sms. */
    fun addAccount(email: String, password: String, pin: String? = null) {
        accounts[email] = Account(password, pin)
    }

    /** Adds a device to the account of [email] (which must exist); [id] is the MAC as a decimal. */
    fun addDevice(
        email: String, id: String, name: String? = null, description: String? = null,
        token: String = UUID.randomUUID().toString(), longitude: Double = 0.0, latitude: Double = 0.0,
        online: Boolean = true, tags: List<String> = emptyList()
    ): Device = Device(id, name, description, token, longitude, latitude, online, tags)
        .also { accounts.getValue(email).devices.add(it) }

    /** A fresh token for [email], as a login would give it (without the "Bearer " prefix). */
    fun tokenFor(email: String): String =
        UUID.randomUUID().toString().also { tokens[it] = email }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    fun start(port: Int = 0) = server.start(InetAddress.getByName("127.0.0.1"), port)

    /** Base URL with a trailing slash, e.g. for RestClient.pixlaBaseUrl. */
    val url: String
        get() = "http://127.0.0.1:${server.port}/"

    fun shutdown() = server.shutdown()

    private fun answer(request: RecordedRequest): MockResponse {
        val requestUrl = request.requestUrl
        return when ("${request.method} ${requestUrl.encodedPath()}") {
            "POST /api/login" -> login(request.body.readUtf8())
            "POST /api/login/sms" -> loginSms(request.body.readUtf8())
            "GET /api/devices" -> devices(request.getHeader("Authorization"), requestUrl)
            else -> status(404, "not found")
        }
    }

    private fun login(body: String): MockResponse {
        val email = field(body, "email")
        val password = field(body, "password")
        if (email == null || password == null) return status(400, "email and password are required")
        val account = accounts[email]
        if (account == null || account.password != password) return status(401, "wrong e-mail or password")
        if (account.pin == null) return json(200, tokenFor(email))
        // Nothing is sent here, whatever the reply says: the PIN is the fixed one given to
        // addAccount and stays the same for every login.
        waitingForPin.add(email)
        return json(202, "PIN sent by SMS")
    }

    private fun loginSms(body: String): MockResponse {
        val pin = field(body, "token") ?: return status(400, "token is required")
        val email = waitingForPin.firstOrNull { accounts[it]?.pin == pin }
            ?: return status(401, "wrong PIN")
        waitingForPin.remove(email)
        return json(200, tokenFor(email))
    }

    private fun devices(authorization: String?, requestUrl: HttpUrl): MockResponse {
        val email = authorization?.takeIf { it.startsWith("Bearer ") }?.let { tokens[it.substring(7)] }
            ?: return status(401, "a valid bearer token is required")
        val page = (requestUrl.queryParameter("page") ?: "1").toIntOrNull()
        val perPage = (requestUrl.queryParameter("per-page") ?: "20").toIntOrNull()
        if (page == null || perPage == null || page < 1 || perPage < 1) return status(400, "bad page or per-page")
        val all = accounts.getValue(email).devices.toList()
        val last = maxOf(1, (all.size + perPage - 1) / perPage)
        val values = all.drop(minOf(all.size.toLong(), (page - 1L) * perPage).toInt()).take(perPage)
        fun link(p: Int) = HttpUrl.get("${url}api/devices").newBuilder().setQueryParameter("page", "$p")
            .setQueryParameter("per-page", "$perPage").build().toString()
        // No previous/next page gives "", as the model's fields are not nullable.
        val pagination = Pagination(page, link(1), if (page > 1) link(page - 1) else "",
            if (page < last) link(page + 1) else "", link(last))
        return json(200, DevicesResponse(values, all.size, pagination))
    }

    private fun field(body: String, name: String): String? = try {
        JsonParser.parseString(body).asJsonObject.get(name)?.takeIf { it.isJsonPrimitive }?.asString
    } catch (e: Exception) {
        null
    }

    private fun json(code: Int, value: Any): MockResponse = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json").setBody(gson.toJson(value))

    private fun status(code: Int, message: String) = json(code, mapOf("message" to message))

    companion object {
        /** Runs it alone: `standin.Cloud [port]`, with demo@example.com / demo (no SMS, two
         * devices) and sms@example.com / demo (PIN 123456); prints its URL. */
        @JvmStatic
        fun main(args: Array<String>) {
            val cloud = Cloud().apply {
                addAccount("demo@example.com", "demo")
                addAccount("sms@example.com", "demo", "123456")
                addDevice("demo@example.com", "81985529216486895", "Gateway A", "Office", longitude = 14.42, latitude = 50.08)
                addDevice("demo@example.com", "81985529216486896", "Gateway B", online = false)
                start(args.firstOrNull()?.toInt() ?: 0)
            }
            println(cloud.url)
        }
    }
}
