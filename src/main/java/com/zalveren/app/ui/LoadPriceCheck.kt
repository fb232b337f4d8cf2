/*
 * Fetches the current price check into check; on ApiError the old value stays and the error
 * message goes to loadError, while other exceptions propagate.
 */
package com.zalveren.app.ui

import androidx.compose.runtime.MutableState
import com.zalveren.app.data.Api
import com.zalveren.app.data.ApiError
import com.zalveren.app.data.PriceCheck

suspend fun loadPriceCheck(check: MutableState<PriceCheck>, loadError: MutableState<String?>) {
    try {
        check.value = Api.priceCheck()
    } catch (e: ApiError) {
        loadError.value = e.message
    }
}
