package com.zalveren.app.data

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.facebook.appevents.AppEventsLogger
import org.json.JSONObject
import java.util.concurrent.Executors

/**
 * 어트리뷰션(adRef) 수집 — 플레이 설치 리퍼러 + 메타 Install Referrer + 인스톨러 출처.
 * 한 번 읽어 캐시 후 가입에 첨부.
 */
object AdRef {
    // Meta Install Referrer providers, queried in this order.
    private val PROVIDERS = listOf(
        "facebook" to "com.facebook.katana.provider.InstallReferrerProvider",
        "instagram" to "com.instagram.contentprovider.InstallReferrerProvider",
        "facebook_lite" to "com.facebook.lite.provider.InstallReferrerProvider",
    )

    // Meta app id the provider URIs are keyed by.
    private const val META_APP_ID = "YOUR_META_APP_ID"

    private val prefs by lazy { app.getSharedPreferences("zalveren_adref", Context.MODE_PRIVATE) }
    private lateinit var app: Context

    fun init(context: Context) {
        app = context.applicationContext
        // 'read' is set only after a Play referrer answer other than SERVICE_UNAVAILABLE, so until
        // then every launch re-reads Meta and installer data.
        if (prefs.getBoolean("read", false)) return

        // Provider queries and Play binding stay off the main thread; the worker ends once they're done.
        val worker = Executors.newSingleThreadExecutor()
        worker.execute {
            runCatching {
                readMeta()?.let { prefs.edit().putString("meta", it.toString()).apply() }
            }

            // Installer source: 'play' for the Play Store, 'sideload' when no installer is recorded.
            val source = try {
                val pm = app.packageManager
                val installer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    pm.getInstallSourceInfo(app.packageName).installingPackageName
                else @Suppress("DEPRECATION") pm.getInstallerPackageName(app.packageName)
                // Any installer other than the Play Store is stored under its package name.
                if (installer == "com.android.vending") "play" else installer ?: "sideload"
            } catch (e: Throwable) { "unknown" }
            prefs.edit().putString("installer", source).apply()

            readPlay()
        }
        worker.shutdown()
    }

    /** 가입 요청에 첨부할 adRef JSON (없으면 null) */
    fun forSignup(): JSONObject? {
        // Called before init, this returns null instead of touching the uninitialized prefs.
        if (!::app.isInitialized) return null
        val o = JSONObject()
        prefs.getString("play", null)?.let { o.put("play", JSONObject(it)) }
        prefs.getString("meta", null)?.let { o.put("meta", JSONObject(it)) }
        prefs.getString("installer", null)?.let { o.put("installSource", it) }
        // An empty object becomes null, so signup carries no empty adRef.
        return if (o.length() == 0) null else o
    }

    /**
     * 가입 성공 후 1회 Meta CompleteRegistration 앱 이벤트 전송.
     * 설치당 한 번만 보내도록 'registered' 플래그로 막는다.
     */
    fun registered(buyerType: String?) {
        if (!::app.isInitialized) return
        if (prefs.getBoolean("registered", false)) return
        runCatching {
            val logger = AppEventsLogger.newLogger(app)
            val params = Bundle().apply {
                putString("fb_registration_method", "phone_otp")
                if (buyerType != null) {
                    putString("fb_content_type", buyerType)
                }
            }
            logger.logEvent("fb_mobile_complete_registration", params)
            // The flag is set only after logEvent returns, so a throw lets a later call retry.
            prefs.edit().putBoolean("registered", true).apply()
        }
    }

    /** Play Install Referrer 비동기 읽기 */
    private fun readPlay() {
        val client = InstallReferrerClient.newBuilder(app).build()
        runCatching {
            client.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(code: Int) {
                    runCatching {
                        if (code == InstallReferrerClient.InstallReferrerResponse.OK) {
                            // timestamps are seconds
                            val r = client.installReferrer
                            prefs.edit().putString("play", JSONObject()
                                .put("referrer", r.installReferrer ?: "")
                                .put("clickTs", r.referrerClickTimestampSeconds)
                                .put("installTs", r.installBeginTimestampSeconds)
                                .toString()).apply()
                        }
                        // SERVICE_UNAVAILABLE leaves 'read' unset so the next launch tries again
                        if (code != InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE) {
                            prefs.edit().putBoolean("read", true).apply()
                        }
                    }
                    // Runs whether or not reading the referrer failed.
                    runCatching { client.endConnection() }
                }
                // A disconnect leaves 'read' unset, so the next launch tries again.
                override fun onInstallReferrerServiceDisconnected() {}
            })
        }
    }

    /**
     * Meta Install Referrer Provider 읽기 — 클릭(is_ct)이 뷰보다 우선, 같으면 더 최근 것.
     */
    private fun readMeta(): JSONObject? {
        val cols = arrayOf(
            "install_referrer",
            "is_ct",
            "actual_timestamp"
        )
        var best: JSONObject? = null
        for ((from, authority) in PROVIDERS) {
            // Each provider is tried on its own, so one that is missing or fails doesn't stop the
            // others.
            runCatching {
                val uri = Uri.parse("content://$authority/$META_APP_ID")
                app.contentResolver.query(uri, cols, null, null, null)?.use { c ->
                    if (c.moveToFirst()) {
                        val referrer = c.getString(c.getColumnIndexOrThrow("install_referrer"))
                        // Rows with a blank referrer are skipped, so they can never win.
                        if (!referrer.isNullOrBlank()) {
                            val row = JSONObject()
                                .put("referrer", referrer)
                                .put("isCt", c.getInt(c.getColumnIndexOrThrow("is_ct")))
                                .put("ts", c.getLong(c.getColumnIndexOrThrow("actual_timestamp")))
                                .put("from", from)
                            val current = best
                            // A click beats a view, and a tie goes to the later timestamp. An
                            // exact tie keeps the earlier provider. Example: facebook isCt=0
                            // ts=200 loses to instagram isCt=1 ts=100.
                            if (current == null || row.getInt("isCt") > current.getInt("isCt") ||
                                row.getInt("isCt") == current.getInt("isCt") && row.getLong("ts") > current.getLong("ts")
                            ) {
                                best = row
                            }
                        }
                    }
                }
            }
        }
        return best
    }
}
