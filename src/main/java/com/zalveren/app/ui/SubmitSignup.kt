/*
 * Sends signup fields read from Compose state, storing any ApiError message in error and clearing
 * busy however the call ends.
 */
package com.zalveren.app.ui

import androidx.compose.runtime.MutableState
import com.zalveren.app.data.Api
import com.zalveren.app.data.ApiError

internal suspend fun submitSignup(name: MutableState<String>, phone: MutableState<String>, password: MutableState<String>, buyerType: MutableState<String>, shopName: MutableState<String>, shopAddress: MutableState<String>, error: MutableState<String?>, busy: MutableState<Boolean>) {
    try {
        // Password and buyer type pass untrimmed, while the other four text fields are trimmed.
        Api.signup(name.value.trim(), phone.value.trim(), password.value, buyerType.value, shopName.value.trim(), shopAddress.value.trim())
    }     catch (e: ApiError) {
        error.value = e.message
    }     finally {
        busy.value = false
    }
}
