/*
 * Stand-in for the library's config server, for the tests and the example (JDK HttpServer on
 * localhost): GET /NAME.json serves the file NAME.json beside this one, or a test's override of
 * it; POST records its body, as the tracking logs.
 */
package stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class StubServer(port: Int = 0) {
    val overrides = mutableMapOf<String, String>()
    val logs: MutableList<String> = CopyOnWriteArrayList()
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)
    val baseUrl get() = "http://localhost:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            val name = exchange.requestURI.path.removePrefix("/")
            val body = if (exchange.requestMethod == "POST") {
                logs.add(exchange.requestBody.bufferedReader().readText())
                ""
            } else {
                overrides[name] ?: File(DIR, name).takeIf { name.matches(FILE_NAME) && it.isFile }?.readText()
            }
            val bytes = body?.toByteArray() ?: ByteArray(0)
            exchange.sendResponseHeaders(if (body == null) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun file(name: String) = File(DIR, name).readText()

    /** The first log that [match] accepts, waiting up to five seconds for it to arrive. */
    fun awaitLog(match: (String) -> Boolean): String? {
        val deadline = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < deadline) {
            logs.firstOrNull(match)?.let { return it }
            Thread.sleep(10)
        }
        return null
    }

    fun stop() = server.stop(0)

    private companion object {
        const val DIR = "stubs"
        val FILE_NAME = Regex("[a-z0-9-]+\\.json")
    }
}
