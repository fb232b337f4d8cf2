/*
 * Draws the reorder button's caption as bold white padded text and takes its wording from the
 * shared adding flag.
 */
package com.zalveren.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Caption of the reorder button; changes while the items are being added.
@Composable
fun ReorderCardLabel(adding: MutableState<Boolean>) {
    // Reading adding.value during composition subscribes the caption, so a change to the flag,
    // such as reorderAddToCart clearing it, redraws the text.
    Text(
        text = if (adding.value) "যোগ হচ্ছে…" else "কার্টে দিন",
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 9.dp),
        color = Color.White,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
    )
}
