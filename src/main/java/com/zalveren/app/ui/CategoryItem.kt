/*
 * Draws the sub-category chip at one lazy-list index; tapping it stores that category as the
 * shared selected sub-category.
 */
package com.zalveren.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.zalveren.app.data.Category

internal class CategoryItem(
    private val items: List<Category>,
    private val sub: MutableState<Category?>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val c = items[index]
        // Selection compares ids, not object identity.
        SubChip(c.name, sub.value?.id == c.id) { sub.value = c }
    }
}
