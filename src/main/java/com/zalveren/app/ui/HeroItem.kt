package com.zalveren.app.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.zalveren.app.data.Customer

@Composable
internal fun LazyGridItemScope.HeroItem(d: HomeData, nav: Nav, customerState: State<Customer?>) {
    // Prefers the customer's shop name over their own name; the search bar opens the listing in
    // search mode.
    Hero(d.shop, customerState.value?.shopName ?: customerState.value?.name ?: "", customerState.value?.buyerLabel ?: "",
        onSearch = { nav.go(Screen.Listing(null, search = true)) })
}
