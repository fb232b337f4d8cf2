package com.zalveren.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ProductListChipContent(private val items: List<Any>, private val sort: MutableState<String>) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
            // Every item must be a Pair of sort value and label; any other element fails this
            // cast.
            val (value, label) = items[index] as Pair<String, String>
        // Only the chip whose value equals the current sort is drawn filled green with white text.
        SubChip(label, sort.value == value, remember(value) { SelectSort(value, sort) })
    }
}
