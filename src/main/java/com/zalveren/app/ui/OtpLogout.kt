package com.zalveren.app.ui

import com.zalveren.app.data.Api

/** OtpScreen — লগআউট */
internal suspend fun otpLogout() { Api.logout() }
