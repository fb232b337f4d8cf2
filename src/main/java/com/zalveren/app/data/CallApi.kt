package com.zalveren.app.data

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/** The shop's address; the system property `zalveren.api` points runs and tests at another server. */
val apiBase: String get() = System.getProperty("zalveren.api") ?: "https://shop.example"

/** One JSON request to [path] (from /api/app on) with the session's token; blocking, so callers run it on IO. */
fun callApi(path: String, body: JSONObject?, method: String): JSONObject {
    val conn = URL("$apiBase$path").openConnection() as HttpURLConnection
    conn.requestMethod = method
    conn.connectTimeout = 15_000
    conn.readTimeout = 30_000
    conn.setRequestProperty("Accept", "application/json")
    Session.token?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
    try {
        if (body != null) {
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            conn.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        return conn.answer("সমস্যা হয়েছে")
    } catch (e: IOException) {
        throw ApiError("ইন্টারনেট সংযোগ দেখুন", 0)
    } finally {
        conn.disconnect()
    }
}
