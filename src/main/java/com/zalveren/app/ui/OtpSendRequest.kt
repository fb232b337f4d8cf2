/*
 * Requests a new one-time code and stores the returned wait value and a notice; on ApiError it
 * stores the message and refetches the wait instead, and busy is cleared either way.
 */
package com.zalveren.app.ui

import androidx.compose.runtime.MutableState
import com.zalveren.app.data.Api
import com.zalveren.app.data.ApiError

/** OtpScreen — নতুন কোড পাঠানোর অনুরোধ */
internal suspend fun otpSendRequest(
    wait: MutableState<Int>, info: MutableState<String?>,
    error: MutableState<String?>, busy: MutableState<Boolean>
) {
    try {
        wait.value = Api.otpSend()
        info.value = "নতুন কোড পাঠানো হয়েছে"
    } catch (e: ApiError) {
        error.value = e.message
        wait.value = runCatching { Api.otpWait() }.getOrDefault(0)   // ব্যর্থ হলে 0
    } finally { busy.value = false }
}
