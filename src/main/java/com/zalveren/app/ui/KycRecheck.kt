package com.zalveren.app.ui

import androidx.compose.runtime.MutableState
import com.zalveren.app.data.Api

/** PendingScreen — KYC অবস্থা আবার যাচাই করে */
internal suspend fun kycRecheck(kycReload: MutableState<Int>, checking: MutableState<Boolean>) {
    runCatching { Api.me() }   // ফলাফল বা ত্রুটি উপেক্ষা করা হয়
    // The counter rises even when me() fails, so a reload always follows.
    kycReload.value++
    checking.value = false
}
