/*
 * Shows a tappable cart tab that appears only while the caller's flag is set and the cart is
 * non-empty. It shows the number of cart entries and, for customers whose session allows prices, a
 * subtotal from the quote API. The cart and session flows trigger recomposition, and a keyed
 * effect fetches the quote separately so the tab can render before the price arrives.
 */
package com.zalveren.app.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ShoppingBag
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.zalveren.app.data.Api
import com.zalveren.app.data.Cart
import com.zalveren.app.data.Fmt
import com.zalveren.app.data.Session
import kotlinx.coroutines.delay

/**
 * Floating mini-cart that slides in from the right. One stacked element:
 * green pill → item count + quoted subtotal (on a gold badge when priced).
 */
@Composable
fun FloatingCart(visible: Boolean, onOpen: () -> Unit, modifier: Modifier = Modifier) {
    val items by Cart.items.collectAsStateWithLifecycle()
    val customer by Session.customer.collectAsStateWithLifecycle()

    // Remembered outside AnimatedVisibility, so the last subtotal survives while the tab is
    // hidden; null means the gold badge is not drawn.
    var amount by remember { mutableStateOf<Double?>(null) }
    // A null customer or a showPrice that is false or null both count as not seeing prices.
    val seesPrice = customer?.showPrice == true
    // Debounced subtotal from the quote; cleared when the cart is empty or prices are hidden.
    LaunchedEffect(items, seesPrice) {
        // Clearing here drops a stale subtotal at once instead of leaving the previous cart's
        // price on screen.
        if (items.isEmpty() || !seesPrice) { amount = null; return@LaunchedEffect }
        // A change to either key cancels this coroutine and restarts it, so three edits 100 ms
        // apart produce a single quote about 300 ms after the last one.
        delay(300)
        // A thrown error or a quote flagged pricesHidden both yield null, which hides the badge
        // rather than showing a wrong price.
        amount = runCatching { Api.quote(items, "inside") }
            .getOrNull()
            ?.takeIf { !it.pricesHidden }
            ?.subtotal
    }

    // The slide offset lambda returns the full width, so the tab enters and leaves entirely from
    // the right.
    AnimatedVisibility(
        visible = visible && items.isNotEmpty(),
        modifier = modifier,
        enter = slideInHorizontally { it } + fadeIn(),
        exit = slideOutHorizontally { it } + fadeOut(),
    ) {
        Surface(
            onClick = onOpen,
            shape = RoundedCornerShape(topStart = 14.dp, bottomStart = 14.dp),
            color = GreenDeep,
            contentColor = Color.White,
            shadowElevation = 8.dp,
        ) {
            Column(
                modifier = Modifier
                    .widthIn(min = 68.dp)
                    .padding(start = 8.dp, top = 8.dp, end = 6.dp, bottom = 8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Icon(Icons.Outlined.ShoppingBag, null, modifier = Modifier.size(19.dp))
                // items.size counts list entries, not summed quantities.
                Text("${Fmt.bn(items.size)}টি", fontSize = 11.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                amount?.let {
                    Text(
                        Fmt.tk(it),
                        modifier = Modifier
                            .background(Gold, RoundedCornerShape(50))
                            .padding(horizontal = 8.dp, vertical = 2.dp),
                        color = GreenDeep,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}
