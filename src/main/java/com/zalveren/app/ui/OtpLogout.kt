package com.zalveren.app.ui

import com.zalveren.app.data.Api

/** OtpScreen — লগআউট */
private suspend fun otpLogout() { Api.logout() }
