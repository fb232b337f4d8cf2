/*
 * Draws one selectable chip for the Variant at a given list index and shares the current selection
 * with other chips through one MutableState. A Variant counts as selected when its id matches the
 * stored one, so it stays highlighted even when the stored value is a different instance. Chips
 * for Variants that are out of stock cannot be clicked.
 */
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.zalveren.app.data.Variant

class VariantItemContent(
    private val items: List<Variant>,
    private val variantState: MutableState<Variant?>,
) {
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        val v = items[index]
        // Delegating to variantState makes reads recompose this chip when the selection changes,
        // and makes assignments write to the shared state.
        var sel by variantState
        val isSel = sel?.id == v.id
        Text(
            text = v.label,
            modifier = Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(if (isSel) Green else Color.White)
                .border(1.dp, if (isSel) Green else Line, RoundedCornerShape(12.dp))
                .clickable(
                    enabled = v.inStock,
                    onClick = { sel = v },
                )
                .padding(horizontal = 14.dp, vertical = 10.dp),
            color = if (!v.inStock) Muted else if (isSel) Color.White else Ink,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
