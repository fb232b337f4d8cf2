/*
 * Suspends while Api.logout runs; nothing here catches its failures.
 */
package com.zalveren.app.ui

import com.zalveren.app.data.Api

internal suspend fun performLogout() {
    Api.logout()
}
