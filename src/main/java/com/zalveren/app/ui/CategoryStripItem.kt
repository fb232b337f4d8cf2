/*
 * Draws one tappable category tile for a lazy list: a round picture with a 2 dp ring above the
 * name, centered in a 76 dp column. The tile reads its category from the shared list by index and
 * reports taps through onOpen.
 */
package com.zalveren.app.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zalveren.app.data.Category

@Composable
private fun LazyItemScope.CategoryStripItem(index: Int, items: List<Category>, onOpen: (Category) -> Unit) {
    // The index must lie in 0 until items.size, or the list lookup throws; the click passes on
    // this captured category.
    val category = items[index]
    // Clipping before clickable keeps the press ripple inside the 16 dp rounded corners, and the
    // 76 dp width leaves 4 dp on each side of the 68 dp picture.
    Column(
        Modifier
            .width(76.dp)
            .clip(RoundedCornerShape(16.dp))
            .clickable { onOpen(category) },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The clip cuts the picture to a circle, then the border paints its 2 dp ring along that
        // circle's edge.
        ProductImage(
            category.image,
            Modifier.size(68.dp).clip(CircleShape).border(2.dp, GreenSoft, CircleShape)
        )
        Spacer(Modifier.height(6.dp))
        // Long names wrap to at most two lines and end with an ellipsis.
        Text(
            category.name,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
            lineHeight = 15.sp,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )
    }
}
