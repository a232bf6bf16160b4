// Stand-in HTTP server base for the app's two web services (not reachable from here): listens on
// 127.0.0.1 on a free port and routes requests to the handler of a concrete stand-in.
package com.pritano.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

abstract class StubServer : AutoCloseable {

    class Response(val code: Int, val contentType: String, val body: ByteArray)

    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** Base URL to give the app's setting, e.g. http://127.0.0.1:40123 */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    /** Paths requested so far, in order (what the app asked the service for). */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    fun start(): StubServer {
        server.createContext("/") { exchange -> serve(exchange) }
        server.start()
        return this
    }

    override fun close() = server.stop(0)

    protected abstract fun handle(method: String, path: String, query: Map<String, String>, exchange: HttpExchange): Response

    private fun serve(exchange: HttpExchange) {
        val uri = exchange.requestURI
        requests.add(exchange.requestMethod + " " + uri.rawPath + (uri.rawQuery?.let { "?$it" } ?: ""))
        val query = (uri.rawQuery ?: "").split("&").filter { it.contains("=") }
            .associate { it.substringBefore("=") to it.substringAfter("=") }
        val response = try {
            handle(exchange.requestMethod, uri.rawPath, query, exchange)
        } catch (e: Exception) {
            text(500, "server error: $e")
        }
        exchange.responseHeaders.add("Content-Type", response.contentType)
        exchange.sendResponseHeaders(response.code, if (response.body.isEmpty()) -1 else response.body.size.toLong())
        exchange.responseBody.use { it.write(response.body) }
    }

    protected fun json(body: String) = Response(200, "application/json; charset=utf-8", body.toByteArray())
    protected fun text(code: Int, body: String) = Response(code, "text/plain; charset=utf-8", body.toByteArray())
}
