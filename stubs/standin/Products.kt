// Stand-in for the product repository (product details by HWPID): the real repository can't be
// reached here, so this local server answers the app's RepositoryApi call
// (network/api/RepositoryApi.kt) from products added in code.
package standin

import com.google.gson.Gson
import java.net.InetAddress
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.jaltetor.demo.rests.models.Product

/**
 * GET api/products/{hwpid}: the Product JSON (name, companyName, homePage, picture) for a HWPID
 * added here, 404 for any other. GET pictures/{hwpid}.png: a 1x1 PNG, the default picture.
 */
class Products {
    private class Entry(val name: String, val company: String, val homePage: String, val pictureUrl: String?)

    private val gson = Gson()
    private val products = ConcurrentHashMap<Int, Entry>()
    private val server = MockWebServer().apply {
        setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        })
    }

    /** A product; without [pictureUrl] its picture is this server's pictures/{hwpid}.png. */
    fun addProduct(hwpid: Int, name: String, company: String, homePage: String, pictureUrl: String? = null) {
        products[hwpid] = Entry(name, company, homePage, pictureUrl)
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    fun start(port: Int = 0) = server.start(InetAddress.getByName("127.0.0.1"), port)

    /** Base URL with a trailing slash, e.g. for RestClient.repositoryBaseUrl. */
    val url: String
        get() = "http://127.0.0.1:${server.port}/"

    fun shutdown() = server.shutdown()

    private fun answer(request: RecordedRequest): MockResponse {
        val path = request.requestUrl.encodedPath()
        val hwpid = path.substringAfterLast('/').removeSuffix(".png").toIntOrNull()
        val entry = hwpid?.let { products[it] }
        return when {
            request.method != "GET" || entry == null -> MockResponse().setResponseCode(404).setBody("not found")
            path == "/api/products/$hwpid" -> MockResponse().setHeader("Content-Type", "application/json")
                .setBody(gson.toJson(Product(entry.name, entry.company, entry.homePage,
                    entry.pictureUrl ?: "${url}pictures/$hwpid.png")))
            path == "/pictures/$hwpid.png" -> MockResponse().setHeader("Content-Type", "image/png")
                .setBody(Buffer().write(PNG))
            else -> MockResponse().setResponseCode(404).setBody("not found")
        }
    }

    companion object {
        private val PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=")

        /** Runs it alone: `standin.Products [port]`, with HWPIDs 1 and 2; prints its URL. */
        @JvmStatic
        fun main(args: Array<String>) {
            val products = Products().apply {
                addProduct(1, "Demo sensor", "Demo Company", "https://example.com/sensor")
                addProduct(2, "Demo relay", "Demo Company", "https://example.com/relay")
                start(args.firstOrNull()?.toInt() ?: 0)
            }
            println(products.url)
        }
    }
}
