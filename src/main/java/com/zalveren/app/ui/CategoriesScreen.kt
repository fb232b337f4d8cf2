/*
 * Loads the category list and lays it out in a three-column grid. Top categories with no children
 * come first, one cell each. Each category with children then adds a full-width title, a cell per
 * child, and a full-width entry that opens a listing for the whole group. Loading and failure go
 * through Loadable, whose retry bumps the counter that keys the load effect.
 */
package com.zalveren.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalveren.app.data.Api
import com.zalveren.app.data.ApiError
import com.zalveren.app.data.Category

@Composable
fun CategoriesScreen(nav: Nav) {
    var state by remember { mutableStateOf<Load<List<Category>>>(Load.Loading) }
    var retry by remember { mutableStateOf(0) }
    // Keyed only on retry, so the load runs on first composition and again on each retry, never on
    // recomposition.
    LaunchedEffect(retry) {
        state = Load.Loading
        // Only ApiError becomes Failed, with an empty message when the error has none.
        state = try { Load.Ready(Api.categories()) } catch (e: ApiError) { Load.Failed(e.message ?: "") }
    }
    Column(Modifier.fillMaxSize()) {
        TopBar("সব ক্যাটাগরি")
        Loadable(state, { retry++ }) { cats ->
            // Top categories without sub-categories are tiles themselves; the others are groups.
            val single = cats.filter { it.children.isEmpty() }
            // Full-width rows span maxLineSpan, so titles and group entries always take a whole
            // row of the three columns.
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Cells are keyed through a lambda returning the category id. Compose requires
                // keys to be unique across the whole grid, including the group children below.
                items(single.size, key = CategoriesItemKey({ _, c -> c.id }, single), contentType = CategoriesItemType(single)) { i -> CategoriesItemContent(single, nav).invoke(this, i) }
                // This filter is the complement of single, so each top category lands in exactly
                // one part. The server's order is kept within each part.
                cats.filter { it.children.isNotEmpty() }.forEach { g ->
                    item(span = { GridItemSpan(maxLineSpan) }) { SectionTitle(g.name) }
                    items(g.children.size, key = CategoryGroupsItemKey({ _, c -> c.id }, g.children), contentType = CategoryGroupsItemType(g.children)) { i -> CategoryGroupsItemContent(g.children, nav).invoke(this, i) }
                    // The group entry passes the group category itself to Screen.Listing, not one
                    // of its children.
                    item(span = { GridItemSpan(maxLineSpan) }) { CategoryGroupAllLabel(g) { nav.go(Screen.Listing(g)) } }
                }
            }
        }
    }
}
