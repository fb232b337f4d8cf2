package com.zalveren.app.ui

import com.zalveren.app.data.Api

/** PendingScreen — লগআউট */
internal suspend fun pendingLogout() { Api.logout() }
