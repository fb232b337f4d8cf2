package com.zalveren.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.zalveren.app.data.Category

internal class AllSubChipItem(
    private val state: MutableState<Category?>,
) {
    // "All" chip: selected when no sub-category is chosen, clears the selection on click
    @Composable
    fun LazyItemScope.Content() {
        // Selected only while no sub-category is chosen; any chosen category deselects it.
        SubChip("সব", state.value == null) { state.value = null }
    }
}
