/*
 * Draws one order in a lazy list as a bordered white card that opens that order's detail screen
 * when tapped.
 */
package com.zalveren.app.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.zalveren.app.data.Order

@Composable
internal fun LazyItemScope.OrderListItem(index: Int, items: List<Order>, nav: Nav) {
    // The index must lie within items, or this throws.
    val o = items[index]
    Surface(
        onClick = { nav.go(Screen.OrderDetail(o)) },
        modifier = Modifier.border(1.dp, Line, cardShape),
        shape = cardShape,
        color = Color.White,
    ) { OrderCardBody(o) }
}
