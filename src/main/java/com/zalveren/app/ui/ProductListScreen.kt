/*
 * Lists products for a category, a search, or everything, as a two-column grid with sub-category
 * and sort chips. The first-page effect and the next-page spinner share state, page and hasMore.
 * Any key change reloads page 1. Each later page is added to the same Ready list.
 */
package com.zalveren.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.SearchOff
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
import com.zalveren.app.data.Product
import kotlinx.coroutines.delay

/** Sort chips: the API's sort value and its label. */
private val SORTS = listOf("popular" to "জনপ্রিয়", "new" to "নতুন")

/**
 * sort only seeds the chip state on first composition; a different sort passed in later is not
 * applied.
 */
@Composable
fun ProductListScreen(category: Category?, search: Boolean, sort: String, nav: Nav) {
    val sortState = remember { mutableStateOf(sort) }
    // null means no sub-category is picked.
    val sub = remember { mutableStateOf<Category?>(null) }
    var q by remember { mutableStateOf("") }
    var state by remember { mutableStateOf<Load<List<Product>>>(Load.Loading) }
    var page by remember { mutableStateOf(1) }
    var hasMore by remember { mutableStateOf(false) }
    // Bumped by Loadable's retry, which reruns the first-page load with unchanged keys.
    var retry by remember { mutableStateOf(0) }
    // A chosen sub-category narrows the listing; "সব" lists the whole category.
    val categoryId = (sub.value ?: category)?.id
    // A change to any key cancels a load still running and starts again from page 1.
    LaunchedEffect(categoryId, sortState.value, q, retry) {
        // Loading removes the grid, and with it any next-page spinner and its effect.
        state = Load.Loading
        // Each keystroke restarts this effect, so the search runs once typing pauses.
        if (search) delay(400)
        state = try {
            val (list, more) = Api.products(categoryId, q, sortState.value, 1)
            // page and hasMore reset only on success; on failure the grid is hidden, so they are
            // not used.
            page = 1; hasMore = more
            Load.Ready(list)
        } catch (e: ApiError) { Load.Failed(e.message ?: "") }
    }
    Column(Modifier.fillMaxSize()) {
        // Title: the category name, else the search label, else the label for all products.
        TopBar(category?.name ?: if (search) "প্রোডাক্ট খুঁজুন" else "সব প্রোডাক্ট", nav::back)
        if (search) Field(q, { q = it }, "প্রোডাক্টের নাম লিখুন", Icons.Rounded.Search, autofocus = true, modifier = Modifier.padding(horizontal = 16.dp))
        // A null category or one with no children hides the sub-category row.
        val subs = category?.children.orEmpty()
        if (subs.isNotEmpty()) LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            item { with(AllSubChipItem(sub)) { Content() } }
            // Sub-category chips are keyed by category id, after the leading "all" chip.
            items(subs.size, key = CategoryKeyFunction({ it.id }, subs), contentType = CategoryContentTypeFunction(SubCategoryNullContentType, subs)) { i -> with(CategoryItem(subs, sub)) { Content(i) } }
        }
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Sort chips are keyed by the API sort value, which is unique in SORTS.
            items(SORTS.size, key = ProductListKeyLambda({ it.first }, SORTS), contentType = ProductListContentTypeLambda(NullContentType, SORTS)) { i -> ProductListChipContent(SORTS, sortState).invoke(this, i) }
        }
        Loadable(state, { retry++ }) { list ->
            if (list.isEmpty()) EmptyBox(Icons.Rounded.SearchOff, "কোনো প্রোডাক্ট পাওয়া যায়নি", "অন্য নামে বা ক্যাটাগরিতে খুঁজে দেখুন")
            else LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Cards are keyed by product id, which is why the next-page merge drops ids
                // already shown.
                items(list.size, key = ProductListIndexedKeyLambda({ _, p -> p.id }, list), contentType = ProductListIndexedContentTypeLambda(list)) { i -> ProductListCardContent(list, nav).invoke(this, i) }
                // The spinner at the end loads the next page once it scrolls into view. A failed
                // page leaves it there; scrolling it back into view tries again.
                if (hasMore) item(span = { GridItemSpan(maxLineSpan) }) {
                    // Keyed on page. After a successful append, page++ restarts this effect while
                    // the spinner is still composed, so a short list can load several pages in a
                    // row. A failure leaves page unchanged, so nothing reruns until the item is
                    // composed again.
                    LaunchedEffect(page) {
                        try {
                            // Uses the same category, query and sort as the first page, asking for
                            // the page after the last one merged.
                            val (more, next) = Api.products(categoryId, q, sortState.value, page + 1)
                            // Products already shown are skipped, as grid keys must be unique.
                            val seen = list.map { it.id }.toSet()
                            // For example, with ids 1–20 shown and a page returning 20–39, only
                            // 21–39 are appended.
                            state = Load.Ready(list + more.filter { it.id !in seen })
                            page++; hasMore = next
                        } catch (e: ApiError) { }
                    }
                    LoadingBox()
                }
            }
        }
    }
}
