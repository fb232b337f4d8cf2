/*
 * Shows the home rules banner for the current customer's buyer type, passing an empty type when
 * the customer is null.
 */
package com.zalveren.app.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.zalveren.app.data.Customer

@Composable
internal fun LazyGridItemScope.RulesBannerItem(d: HomeData, customerState: State<Customer?>) {
    RulesBanner(d.rules, customerState.value?.buyerType ?: "")
}
