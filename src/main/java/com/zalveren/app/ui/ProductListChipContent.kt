/*
 * Renders one sort option as a SubChip, selected when the shared sort state equals its value.
 */
package com.zalveren.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ProductListChipContent(private val items: List<Pair<String, String>>, private val sort: MutableState<String>) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
            val (value, label) = items[index]
        // The SelectSort for this value is rebuilt only when value changes.
        SubChip(label, sort.value == value, remember(value) { SelectSort(value, sort) })
    }
}
