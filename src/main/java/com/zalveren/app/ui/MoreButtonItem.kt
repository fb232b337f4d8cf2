/*
 * Shows a load-more button for a home section row that fetches more items in the section's sort
 * order.
 */
package com.zalveren.app.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.zalveren.app.data.HomeSection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun LazyGridItemScope.MoreButtonItem(row: HomeRow, scope: CoroutineScope, sec: HomeSection) {
    // Loading runs as a coroutine on the caller's scope, and row.loading feeds the button.
    MoreButton(row.loading) { scope.launch { row.loadMore(sec.sort) } }
}
