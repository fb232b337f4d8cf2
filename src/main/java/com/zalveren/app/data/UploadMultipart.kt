package com.zalveren.app.data

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

// Streaming multipart upload: files and form texts go straight to the socket so
// memory stays flat. Each file entry is (field name, file, content type).
suspend fun uploadFiles(path: String, texts: Map<String, String>, files: List<Triple<String, File, String>>): JSONObject = withContext(Dispatchers.IO) {
    val boundary = "----zalveren" + System.currentTimeMillis()
    val conn = URL("$apiBase$path").openConnection() as HttpURLConnection
    conn.requestMethod = "POST"
    conn.doOutput = true
    conn.connectTimeout = 15_000
    conn.readTimeout = 120_000
    // Chunked mode sends the body without knowing its length first, so files are never held whole
    // in memory.
    conn.setChunkedStreamingMode(64 * 1024)
    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
    conn.setRequestProperty("Accept", "application/json")
    Session.token?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
    try {
        conn.outputStream.buffered().use { out ->
            for ((k, value) in texts) {
                out.write("--$boundary\r\nContent-Disposition: form-data; name=\"$k\"\r\n\r\n$value\r\n".toByteArray())
            }
            for ((name, f, type) in files) {
                out.write("--$boundary\r\nContent-Disposition: form-data; name=\"$name\"; filename=\"${f.name}\"\r\nContent-Type: $type\r\n\r\n".toByteArray())
                f.inputStream().use { it.copyTo(out) }
                out.write("\r\n".toByteArray())
            }
            out.write("--$boundary--\r\n".toByteArray())
        }
        // The request body is complete only once the buffered stream above is closed.
        conn.answer("আপলোড হয়নি")
    } catch (e: IOException) {
        throw ApiError("ইন্টারনেট সংযোগ দেখুন", 0)
    } finally {
        conn.disconnect()
    }
}

/** The answer's JSON; a status outside 2xx throws ApiError with the server's "error", else [fallback] and the status. */
internal fun HttpURLConnection.answer(fallback: String): JSONObject {
    val code = responseCode
    // inputStream throws for error statuses, so those bodies come from errorStream, which can
    // be null.
    val body = (if (code in 200..299) inputStream else errorStream)?.bufferedReader()?.use { it.readText() }
    // An empty or non-JSON body becomes an empty object, so the status-based message below
    // still applies.
    val json = try { JSONObject(body ?: "") } catch (e: Throwable) { JSONObject() }
    if (code !in 200..299) throw ApiError(json.optString("error").ifEmpty { "$fallback ($code)" }, code)
    return json
}

/** The one-step KYC upload: NID number, liveness checks, both NID photos and the video; returns the updated KYC. */
suspend fun submitKycFiles(nidNumber: String, front: File, back: File, video: File, checks: String): Kyc? = uploadFiles(
    "/api/app/kyc", mapOf("nidNumber" to nidNumber, "checks" to checks),
    listOf(Triple("nidFront", front, "image/jpeg"), Triple("nidBack", back, "image/jpeg"), Triple("video", video, "video/mp4")),
).optJSONObject("kyc")?.let { Kyc.from(it) }
