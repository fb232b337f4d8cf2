package com.zalveren.app.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import com.zalveren.app.data.Product
import kotlin.jvm.internal.Lambda

internal class ProductListCardContent(private val items: List<Any>, private val nav: Nav) : Lambda<Unit>(4), (LazyGridItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyGridItemScope, index: Int, composer: Composer, changed: Int) {
            // Every item here must be a Product; any other type fails this cast.
            val product = items[index] as Product
        // The click handler is rebuilt only when nav or the product changes.
        ProductCard(product, remember(nav, product) { ProductCardClick(nav, product) })
    }
}
