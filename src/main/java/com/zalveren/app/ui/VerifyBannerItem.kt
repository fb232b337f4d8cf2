package com.zalveren.app.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.zalveren.app.data.Customer

// Grid item showing the verification banner for the current customer's buyer
// type; tapping it opens the Verify screen.
class VerifyBannerItem(
    private val nav: Nav,
    private val customerState: State<Customer?>,
) {
    @Composable
    fun LazyGridItemScope.Item() {
        // Reading the state here makes the banner recompose when the customer changes; a null
        // customer passes a null buyer type.
        val customer = customerState.value
        VerifyBanner(customer?.buyerType ?: "") { nav.go(Screen.Verify) }
    }
}
