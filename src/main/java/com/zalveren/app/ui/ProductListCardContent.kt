/*
 * Renders the grid item at an index as a ProductCard for that product.
 */
package com.zalveren.app.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.zalveren.app.data.Product

internal class ProductListCardContent(private val items: List<Product>, private val nav: Nav) {
    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
            val product = items[index]
        // The OpenProduct handler is rebuilt only when nav or product changes.
        ProductCard(product, remember(nav, product) { OpenProduct(nav, product) })
    }
}
