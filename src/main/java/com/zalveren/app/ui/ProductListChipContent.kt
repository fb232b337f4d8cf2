package com.zalveren.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ProductListChipContent(private val items: List<Any>, private val sort: MutableState<String>) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
            // Every item must be a Pair of sort value and label; any other element fails this
            // cast.
            val (value, label) = items[index] as Pair<String, String>
        // Only the chip whose value equals the current sort is drawn filled green with white text.
        val active = sort.value == value
        // Clipping comes first so the fill and click ripple stay inside the pill, since a 50
        // percent corner makes fully round ends.
        Text(
            text = label,
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(if (active) Green else Color.White)
                .border(1.dp, if (active) Green else Line, RoundedCornerShape(50))
                .clickable(onClick = remember(value) { SelectSort(value, sort) })
                .padding(horizontal = 14.dp, vertical = 8.dp),
            color = if (active) Color.White else Ink,
            fontWeight = FontWeight.SemiBold,
            fontSize = 13.sp
        )
    }
}
