// Stand-in for the app's back end (GET /blog, /blog/{id}?combine=true, /article/{name} with
// combine=true or additional_content_only=true): serves the blogs and the articles for the scan
// service's diagnoses from the data files in stubs/data.
package com.pritano.stubs

import com.sun.net.httpserver.HttpExchange
import java.io.File
import java.net.URLDecoder

class BackendServer(private val dataDir: File = defaultDataDir()) : StubServer() {

    companion object {
        fun defaultDataDir() = File(System.getProperty("stubs.data", "stubs/data"))
    }

    override fun handle(method: String, path: String, query: Map<String, String>, exchange: HttpExchange): Response {
        if (method != "GET") return text(405, "GET only")
        val segments = path.trim('/').split('/').map { URLDecoder.decode(it, "UTF-8") }
        return when {
            segments == listOf("blog") -> json(File(dataDir, "blogs.json").readText())
            segments.size == 2 && segments[0] == "blog" -> page(File(dataDir, "blog/${segments[1]}.html"), "html",
                query["combine"] == "true")
            segments.size == 2 && segments[0] == "article" -> when {
                query["additional_content_only"] == "true" ->
                    page(File(dataDir, "article/${segments[1]}.short.html"), "additional_content", true)
                else -> page(File(dataDir, "article/${segments[1]}.html"), "html", query["combine"] == "true")
            }
            else -> text(404, "not found")
        }
    }

    /** The page's HTML as {"<key>": html}; the back end only answers the combined form. */
    private fun page(file: File, key: String, combined: Boolean): Response = when {
        !combined -> text(400, "combine=true or additional_content_only=true expected")
        !file.isFile || file.parentFile.parentFile.canonicalFile != dataDir.canonicalFile -> text(404, "not found")
        else -> json(com.google.gson.JsonObject().apply { addProperty(key, file.readText()) }.toString())
    }
}
