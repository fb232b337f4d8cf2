package com.zalveren.app.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.zalveren.app.data.Product

internal class ProductListCardContent(private val items: List<Any>, private val nav: Nav) {
    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
            // Every item here must be a Product; any other type fails this cast.
            val product = items[index] as Product
        // The click handler is rebuilt only when nav or the product changes.
        ProductCard(product, remember(nav, product) { OpenProduct(nav, product) })
    }
}
