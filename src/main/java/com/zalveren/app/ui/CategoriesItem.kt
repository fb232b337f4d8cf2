/*
 * Renders the home grid's categories block: a header whose action switches to the Categories tab,
 * then a strip whose items each open a listing for that category.
 */
package com.zalveren.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

@Composable
internal fun LazyGridItemScope.CategoriesItem(nav: Nav, d: HomeData) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        SectionTitle("ক্যাটাগরি", "সব দেখুন") { nav.tab(Tab.Categories) }
        // take(12) keeps only the first twelve categories; shorter lists pass through whole.
        CategoryStrip(d.categories.take(12)) { nav.go(Screen.Listing(category = it)) }
    }
}
