/*
 * Shows a past order as a reorder card whose action switches to the Cart tab.
 */
package com.zalveren.app.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.zalveren.app.data.Order

@Composable
internal fun LazyGridItemScope.ReorderCardItem(order: Order, nav: Nav) {
    ReorderCard(order) { nav.tab(Tab.Cart) }
}
