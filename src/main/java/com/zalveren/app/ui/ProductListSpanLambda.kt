/*
 * Adapts a span function that also takes the item to the grid's (scope, index) form, reading the
 * item from items at that index.
 */
package com.zalveren.app.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class ProductListSpanLambda(private val span: (LazyGridItemSpanScope, Int, Any) -> GridItemSpan, private val items: List<Any>) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, i: Int): GridItemSpan = span(scope, i, items[i])
}
