package com.zalveren.app.ui

import com.zalveren.app.data.Api

/** PendingScreen — লগআউট */
private suspend fun pendingLogout() { Api.logout() }
