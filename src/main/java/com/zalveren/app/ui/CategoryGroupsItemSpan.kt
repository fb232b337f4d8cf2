/*
 * Wraps a span function that takes an index and an item into the grid's span callback, which is
 * looked up by index.
 */
package com.zalveren.app.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class CategoryGroupsItemSpan(
    val span: (LazyGridItemSpanScope.(index: Int, item: Any) -> GridItemSpan),
    private val items: List<Any>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Fetches the item at the index and calls span with the grid's span scope as receiver.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = scope.span(index, items[index])
}
