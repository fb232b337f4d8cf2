/*
 * Shows one category tile per grid cell for category groups, and tapping a tile navigates to
 * Screen.Listing for that category.
 */
package com.zalveren.app.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.zalveren.app.data.Category

internal class CategoryGroupsItemContent(private val items: List<Category>, private val nav: Nav) {
            @Composable
            fun invoke(scope: LazyGridItemScope, index: Int) {
                val category = items[index]
                // The lambda is remembered with nav and category as keys, so the tile gets the
                // same instance on each recomposition until either key changes.
                CategoryTile(category, remember(nav, category) { { nav.go(Screen.Listing(category)) } })
            }
        }
