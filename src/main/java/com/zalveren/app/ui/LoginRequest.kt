package com.zalveren.app.ui

import androidx.compose.runtime.MutableState
import com.zalveren.app.data.Api
import com.zalveren.app.data.ApiError

/** LoginScreen — ফোন ও পাসওয়ার্ড দিয়ে লগইন; ব্যর্থ হলে ত্রুটি বার্তা দেখায় */
internal suspend fun loginRequest(
    phone: MutableState<String>,
    password: MutableState<String>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    // The phone is trimmed but the password is not. Only ApiError is caught, and busy clears on
    // every exit.
    try { Api.login(phone.value.trim(), password.value) }
    catch (e: ApiError) { error.value = e.message }
    finally { busy.value = false }
}
