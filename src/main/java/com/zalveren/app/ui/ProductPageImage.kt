/*
 * Supplies pager page content in which each page shows the product detail's image at that page
 * index, filling the page.
 */
package com.zalveren.app.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import com.zalveren.app.data.ProductDetail

internal class ProductPageImage(val detail: ProductDetail) {
        /**
         * The page must be a valid index into detail.images, and ContentScale.Fit keeps the whole
         * image visible.
         */
        @Composable
        fun invoke(scope: PagerScope, page: Int) = ProductImage(detail.images[page], Modifier.fillMaxSize(), ContentScale.Fit)
    }
