package com.zalveren.app.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.zalveren.app.data.Customer

@Composable
internal fun LazyGridItemScope.HeroItem(d: HomeData, nav: Nav, customerState: State<Customer?>) {
    // Prefers the customer's shop name over their own name; the order button opens on-sale items.
    Hero(d.shop, customerState.value?.shopName ?: customerState.value?.name ?: "", customerState.value?.buyerLabel ?: "",
        onOrder = { nav.go(Screen.Listing(null, onSale = true)) })
}
