package com.zalveren.app.ui

import com.zalveren.app.data.Api

/**
 * Failures from Api.logout are not caught here; they reach the caller.
 */
private suspend fun performLogout() {
    Api.logout()
}
