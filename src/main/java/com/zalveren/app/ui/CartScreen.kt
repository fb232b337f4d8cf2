/*
 * Shows the cart and has the server price it. Cart.items is collected as state, and any change to
 * the lines, the chosen area or a retry counter relaunches a quote request whose outcome is kept
 * as a Load value. Each CartLine is matched to its QuoteLine by product and variant id, and
 * QuoteSummary shows the totals or the verify prompt. Checkout is enabled only when a ready quote
 * reports ok. Area picks go to both local state and Session.area, so other screens reading
 * Session.area start from the same choice.
 */
package com.zalveren.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ShoppingCart
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zalveren.app.data.Api
import com.zalveren.app.data.ApiError
import com.zalveren.app.data.Cart
import com.zalveren.app.data.CartItem
import com.zalveren.app.data.Fmt
import com.zalveren.app.data.Quote
import com.zalveren.app.data.QuoteLine
import com.zalveren.app.data.Session

@Composable
fun CartScreen(nav: Nav) {
    // Collection follows the lifecycle, so no updates are taken while the screen is stopped.
    val items by Cart.items.collectAsStateWithLifecycle()
    // Seeded from Session.area once per composition. Later writes to Session.area elsewhere do not
    // reach this variable.
    var area by remember { mutableStateOf(Session.area) }
    var state by remember { mutableStateOf<Load<Quote>>(Load.Loading) }
    // retry exists only as an effect key. Bumping it from the error box restarts the quote even
    // though the items and area are unchanged.
    var retry by remember { mutableStateOf(0) }
    // Quoted again whenever a line or the area changes.
    LaunchedEffect(items, area, retry) {
        // With an empty cart, no request is made and state keeps whatever it held. The empty box
        // is drawn instead, so a stale quote never shows.
        if (items.isEmpty()) return@LaunchedEffect
        state = Load.Loading
        // Setting Loading before each request keeps an old total from sitting next to new lines.
        // When a key changes, the running effect is cancelled first. Only ApiError becomes Failed,
        // with an empty message when it has none.
        state = try { Load.Ready(Api.quote(items, area)) } catch (e: ApiError) { Load.Failed(e.message ?: "") }
    }
    Column(Modifier.fillMaxSize()) {
        TopBar("আমার কার্ট")
        if (items.isEmpty()) {
            EmptyBox(Icons.Rounded.ShoppingCart, "কার্ট খালি", "পছন্দের প্রোডাক্ট কার্টে যোগ করুন") { ShopButton(nav) }
        } else {
            // quote is null while loading or after a failure. Lines then show without money, and
            // checkout stays disabled.
            val quote = (state as? Load.Ready)?.value
            LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Keys from item.key keep each row tied to its line when lines are removed. A
                // QuoteLine matches only when both productId and variantId are equal, so a product
                // with no variants matches only a line whose variantId is also null.
                items(items, key = { it.key }) { item ->
                    CartLine(item, quote?.lines?.firstOrNull { it.productId == item.productId && it.variantId == item.variantId }, quote?.pricesHidden == true)
                }
                item {
                    Panel {
                        Text("ডেলিভারি এলাকা", fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(8.dp))
                        // The new area changes an effect key, which re-quotes, and is also stored
                        // in Session.area.
                        AreaChips(area) { area = it; Session.area = it }
                    }
                }
                // The summary sits inside the list, and its retry button bumps the counter that
                // keys the quote effect.
                item { Loadable(state, { retry++ }) { q -> QuoteSummary(q, nav) } }
            }
            // Checkout is disabled while loading, after a failure, and whenever the server's quote
            // has ok false.
            PrimaryButton("চেকআউট করুন", { nav.go(Screen.Checkout) }, Modifier.fillMaxWidth().padding(16.dp), enabled = quote?.ok == true)
        }
    }
}

@Composable
private fun CartLine(item: CartItem, line: QuoteLine?, hidden: Boolean) {
    Panel {
        Row {
            ProductImage(item.image, Modifier.size(64.dp).clip(RoundedCornerShape(12.dp)))
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(item.name, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                item.variantLabel?.let { Text(it, color = Muted, fontSize = 12.sp) }
                // Money only when the quote shows prices.
                if (line != null && !hidden) {
                    // Each money row needs its own value to be non-null. For example, a line with
                    // lineTotal set but unitPrice null shows only the total.
                    line.unitPrice?.let { Text("${Fmt.tk(it)} × ${Fmt.bn(line.qty)} পিস", color = Muted, fontSize = 12.sp) }
                    line.lineTotal?.let { Text(Fmt.tk(it), color = GreenDeep, fontWeight = FontWeight.Bold) }
                    // A saving of zero or below is not shown.
                    line.saved?.takeIf { it > 0 }?.let { Text("${Fmt.tk(it)} সাশ্রয়", color = Green, fontSize = 12.sp) }
                    // The hint needs both nextAddQty and nextPrice. It is built from those two
                    // values and shown in an amber colour.
                    if (line.nextAddQty != null && line.nextPrice != null) {
                        Text("আরো ${Fmt.bn(line.nextAddQty)} পিস নিলে ${Fmt.tk(line.nextPrice)} করে", color = Color(0xFF9A6200), fontSize = 12.sp)
                    }
                }
                // Problems show even when prices are hidden, so a blocked line is visible to an
                // unverified customer.
                line?.problem?.let { Text(it, color = Danger, fontSize = 12.sp) }
            }
        }
        Spacer(Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Removing the line changes Cart.items, which re-runs the quote effect in CartScreen.
            Text("মুছুন", Modifier.clip(RoundedCornerShape(50)).clickable { Cart.remove(item) }.padding(horizontal = 10.dp, vertical = 6.dp), color = Danger, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
            Spacer(Modifier.weight(1f))
            QtyStepper(item, item.qty)
        }
    }
}

@Composable
private fun QuoteSummary(q: Quote, nav: Nav) {
    Panel {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Quote-wide problems come first and are listed whether or not prices are hidden.
            q.problems.forEach { Text(it, color = Danger, fontSize = 13.sp) }
            // With hidden prices, no amounts are shown at all. Instead there is a button to
            // Screen.Verify.
            if (q.pricesHidden) {
                Text("ভেরিফাই হলে এখানে দাম ও মোট দেখবেন", color = Color(0xFF9A6200), fontSize = 13.sp)
                GhostButton("দাম দেখতে ভেরিফাই করুন", { nav.go(Screen.Verify) }, Modifier.fillMaxWidth())
            } else {
                q.subtotal?.let { SumRow("সাবটোটাল", Fmt.tk(it)) }
                // A saving appears with a leading minus sign and only when it is above zero.
                q.saved?.takeIf { it > 0 }?.let { SumRow("সাশ্রয়", "−" + Fmt.tk(it)) }
                // A delivery of exactly 0.0 prints a free label instead of an amount, while a null
                // delivery prints no row.
                q.delivery?.let { SumRow("ডেলিভারি", if (it == 0.0) "ফ্রি" else Fmt.tk(it)) }
                q.total?.let {
                    Row { Text("মোট", Modifier.weight(1f), fontWeight = FontWeight.Bold); Text(Fmt.tk(it), color = GreenDeep, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold) }
                }
            }
            // The minimum order line shows only for a positive minOrder, and it shows even when
            // prices are hidden.
            if (q.minOrder > 0) Text("সর্বনিম্ন অর্ডার ${Fmt.tk(q.minOrder)}", color = Muted, fontSize = 12.sp)
        }
    }
}

@Composable
private fun SumRow(label: String, value: String) {
    Row { Text(label, Modifier.weight(1f), color = Muted); Text(value) }
}

/** Delivery area as the quote and the order take it: inside or outside Dhaka. */
@Composable
internal fun AreaChips(area: String, onPick: (String) -> Unit) {
    // Only the codes "inside" and "outside" exist here. Any other area string leaves both chips
    // unselected until one is tapped.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        SubChip("ঢাকার ভিতরে", area == "inside") { onPick("inside") }
        SubChip("ঢাকার বাইরে", area == "outside") { onPick("outside") }
    }
}
