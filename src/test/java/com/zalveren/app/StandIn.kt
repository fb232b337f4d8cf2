package com.zalveren.app

import com.zalveren.app.data.Api
import com.zalveren.app.data.Customer
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

/** Runs the shop's stand-in (stubs/shop_api.py) once per test JVM and points the app at it. */
object StandIn {
    private val sms = ConcurrentHashMap<String, String>()
    private val phones = AtomicInteger((System.nanoTime() / 1000 % 1_000_000).toInt())

    val url: String by lazy {
        val p = ProcessBuilder("python3", "stubs/shop_api.py", "0").redirectError(ProcessBuilder.Redirect.INHERIT).start()
        Runtime.getRuntime().addShutdownHook(Thread { p.destroy() })
        val out = p.inputStream.bufferedReader()
        val ready = out.readLine().removePrefix("READY ")
        // The OTP codes go to the stand-in's log in place of an SMS.
        Thread { out.forEachLine { l -> l.split(" ").takeIf { it[0] == "SMS" }?.let { sms[it[1]] = it[2] } } }
            .apply { isDaemon = true }.start()
        ready
    }

    fun start() = System.setProperty("zalveren.api", url)

    fun newPhone() = "017" + (10_000_000 + phones.incrementAndGet() % 90_000_000)

    /** The last code sent to [phone], taken from the log. */
    fun otp(phone: String): String {
        repeat(100) { sms.remove(phone)?.let { return it }; Thread.sleep(50) }
        error("no SMS for $phone")
    }

    /** What the shop team does: approve, request KYC, approve or reject a price check. */
    fun admin(path: String, body: JSONObject) {
        val c = URL("$url/admin/$path").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.outputStream.use { it.write(body.toString().toByteArray()) }
        check(c.responseCode == 200) { "admin $path: ${c.responseCode}" }
    }

    /** A signed-in customer through the app's own calls: signup, OTP, and the shop's approval when asked. */
    fun customer(approved: Boolean = true, showPrice: Boolean = false, buyerType: String = "shop"): Customer = runBlocking {
        start()
        val phone = newPhone()
        Api.signup("Rahim", phone, "secret1", buyerType, "Rahim Store", "Mirpur 10, Dhaka")
        Api.otpVerify(otp(phone))
        if (approved) admin("approve", JSONObject().put("phone", phone))
        if (showPrice) admin("price-check", JSONObject().put("phone", phone).put("approve", true))
        Api.me()
    }
}
