/*
 * Keeps the sign-in token, the customer and a few flags in one private SharedPreferences file, and
 * exposes the customer as a StateFlow that each write updates. init must run before signIn,
 * update, signOut, onboarded or area, since those touch prefs directly; only token tolerates an
 * uninitialised store and returns null. Signing out also clears Cart.
 */
package com.zalveren.app.data

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONException
import org.json.JSONObject

// Session store (token + customer) kept in SharedPreferences.
object Session {
    private val _customer = MutableStateFlow<Customer?>(null)
    val customer: StateFlow<Customer?> = _customer

    private lateinit var prefs: SharedPreferences

    val token: String?
        get() = if (::prefs.isInitialized) prefs.getString("token", null) else null

    fun init(context: Context) {
        // Repeated calls keep the first prefs and do not reload the customer.
        if (::prefs.isInitialized) return
        prefs = context.getSharedPreferences("zalveren_session", Context.MODE_PRIVATE)
        // A stored customer is only restored while a token is present.
        _customer.value = prefs.getString("customer", null)?.takeIf { token != null }
            ?.let { runCatching { Customer.from(JSONObject(it)) }.getOrNull() }
    }

    @Throws(JSONException::class)
    fun signIn(token: String, c: Customer): Customer {
        // apply writes asynchronously, and the flow is updated right after without waiting for the
        // disk write.
        prefs.edit().putString("token", token).putString("customer", c.toJson().toString()).apply()
        _customer.value = c
        return c
    }

    // Updates the stored customer without changing the token.
    @Throws(JSONException::class)
    fun update(c: Customer) {
        prefs.edit().putString("customer", c.toJson().toString()).apply()
        _customer.value = c
    }

    fun signOut() {
        prefs.edit().remove("token").remove("customer").apply()
        _customer.value = null
        Cart.clear()
    }

    var onboarded: Boolean
        get() = prefs.getBoolean("onboarded", false)
        set(v) { prefs.edit().putBoolean("onboarded", v).apply() }

    /**
     * Defaults to "inside" when unset.
     */
    var area: String
        get() = prefs.getString("area", "inside") ?: "inside"
        set(v) { prefs.edit().putString("area", v).apply() }
}
