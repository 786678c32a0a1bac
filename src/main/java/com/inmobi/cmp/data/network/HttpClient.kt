/*
 * Blocking HTTP over HttpURLConnection: get returns the whole body as text, and post sends a JSON
 * body and returns the status code.
 */
package com.inmobi.cmp.data.network

import java.net.HttpURLConnection
import java.net.URL

internal object HttpClient {

    fun get(url: String): String = connect(url) { inputStream.bufferedReader().use { it.readText() } }

    fun post(url: String, body: String) = connect(url) {
        requestMethod = "POST"
        doOutput = true
        setRequestProperty("Content-Type", "application/json")
        outputStream.use { it.write(body.toByteArray()) }
        responseCode
    }

    private fun <T> connect(url: String, block: HttpURLConnection.() -> T): T {
        val connection = URL(url).openConnection() as HttpURLConnection
        return try {
            connection.block()
        } finally {
            // Runs whether the block returns or throws, so every connection opened here is closed.
            connection.disconnect()
        }
    }
}
