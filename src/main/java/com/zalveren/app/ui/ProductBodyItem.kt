/*
 * Renders the related-products section of a product detail as one lazy item: a section title, a
 * horizontally scrolling row of fixed-width product cards from detail.related, and a bottom gap,
 * with each card opening its own product screen when tapped.
 */
package com.zalveren.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalveren.app.data.ProductDetail

internal class ProductBodyItem(
    private val detail: ProductDetail,
    private val nav: Nav,
) {
    @Composable
    fun LazyItemScope.Content() {
        Column(
            Modifier,
            Arrangement.Top,
            Alignment.Start,
        ) {
            SectionTitle("এই ক্যাটাগরির আরও")
            LazyRow(
                contentPadding = PaddingValues(horizontal = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Keying by product id keeps each card's state tied to its product when the
                // related list changes; duplicate ids in the list would make LazyRow throw.
                items(detail.related, key = { it.id }) { p ->
                    ProductCard(p, { nav.go(Screen.Product(p.id)) }, Modifier.width(160.dp))
                }
            }
            // Leaves space below the row before the next item.
            Spacer(Modifier.height(20.dp))
        }
    }
}
