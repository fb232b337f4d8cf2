/*
 * Renders the account area: the order history list, one order's detail with a reorder button, and
 * the customer's profile with contact, logout and account-deletion actions. The orders list is
 * fetched through Api.orders inside a LaunchedEffect keyed on a retry counter, and its Load state
 * tells Loadable whether to show loading, an error or content. The order cards and the detail
 * screen share bnDate for timestamps and StatusChip for status colours. The profile reads the
 * customer from the Session.customer flow and fetches a contact number once from Api.config, while
 * a local flag shows the delete dialog.
 */
package com.zalveren.app.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Logout
import androidx.compose.material.icons.rounded.Call
import androidx.compose.material.icons.rounded.DeleteForever
import androidx.compose.material.icons.rounded.LocationOn
import androidx.compose.material.icons.rounded.Phone
import androidx.compose.material.icons.rounded.ReceiptLong
import androidx.compose.material.icons.rounded.Replay
import androidx.compose.material.icons.rounded.Storefront
import androidx.compose.material.icons.rounded.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zalveren.app.data.Api
import com.zalveren.app.data.ApiError
import com.zalveren.app.data.Fmt
import com.zalveren.app.data.Order
import com.zalveren.app.data.Session
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch

/* ===== Orders ===== */

// Bengali month names
private val MONTHS = listOf(
    "জানুয়ারি", "ফেব্রুয়ারি", "মার্চ", "এপ্রিল", "মে", "জুন",
    "জুলাই", "আগস্ট", "সেপ্টেম্বর", "অক্টোবর", "নভেম্বর", "ডিসেম্বর",
)

/**
 * Formats an ISO-8601 timestamp with an offset as day, month name, a time-of-day word and a
 * 12-hour clock time. runCatching wraps the whole body, so any parse or format failure returns the
 * input string unchanged rather than throwing.
 */
fun bnDate(iso: String): String = runCatching {
    // Shifts the instant to Dhaka time before the day, month and hour are read, so the zone the
    // server sends does not change what is shown. For example, 10:30Z becomes 16:30 in Dhaka
    // (UTC+6), which falls in the 15..17 band.
    val d = OffsetDateTime.parse(iso).atZoneSameInstant(ZoneId.of("Asia/Dhaka"))
    val h = d.hour
    // time-of-day for the Bengali phrase
    val tod = when (h) {
        in 4..5 -> "ভোর"; in 6..11 -> "সকাল"
        in 12..14 -> "দুপুর"; in 15..17 -> "বিকাল"
        in 18..19 -> "সন্ধ্যা"; else -> "রাত"
    }
    // Converts to a 12-hour clock without an AM/PM marker, because the time-of-day word already
    // gives the part of day. Hour 0 and hour 12 both give 12, and 16 gives 4. The "mm" pattern
    // keeps two-digit minutes, so 16:05 shows as 4:05.
    val h12 = when (val r = h % 12) { 0 -> 12; else -> r }
    "${Fmt.bn(d.dayOfMonth.toString())} ${MONTHS[d.monthValue - 1]}, $tod ${Fmt.bn("$h12:${d.format(DateTimeFormatter.ofPattern("mm"))}")}"
}.getOrDefault(iso)

@Composable
private fun StatusChip(o: Order) {
    // The done check comes first, so an order flagged both done and stopped gets the green
    // colours.
    val (bg, fg) = when {
        o.done -> GreenSoft to GreenDeep
        o.stopped -> Danger.copy(alpha = .1f) to Danger
        else -> GoldSoft to Color(0xFF9A6200)
    }
    Pill(o.statusLabel, bg, fg)
}

@Composable
fun OrdersScreen(nav: Nav) {
    // Holds the fetch result for Loadable. Because it is remembered, it survives recomposition but
    // not leaving the screen.
    var state by remember { mutableStateOf<Load<List<Order>>>(Load.Loading) }
    // Changing this counter is the only way to refetch, because the effect below is keyed on it.
    var retry by remember { mutableStateOf(0) }
    // Each new retry value cancels the running effect and starts a new one. The state goes back to
    // Loading first, so the previous error or list is not shown while the request is in flight.
    LaunchedEffect(retry) {
        state = Load.Loading
        // Only ApiError becomes Failed, with an empty message when it has none. Other exception
        // types are not caught here.
        state = try { Load.Ready(Api.orders()) } catch (e: ApiError) { Load.Failed(e.message ?: "") }
    }
    Column(Modifier.fillMaxSize()) {
        TopBar("আমার অর্ডার")
        // The retry callback bumps the counter, which restarts the LaunchedEffect above.
        Loadable(state, { retry++ }) { orders ->
            if (orders.isEmpty()) {
                // An empty but successful list shows an empty state whose button sends the user to
                // the Home tab instead of showing a blank list.
                EmptyBox(Icons.Rounded.ReceiptLong, "এখনো কোনো অর্ডার নেই", "প্রথম অর্ডারটা দিয়ে ফেলুন") {
                    PrimaryButton("শপে যান", { nav.tab(Tab.Home) })
                }
            } else {
                LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Items are addressed by index into orders. The key lambda uses each order's
                    // id, so rows keep their identity when the list changes.
                    items(orders.size, key = OrdersKeyWrapper({ it.id }, orders), contentType = OrdersContentTypeWrapper(OrdersDefaultContentType, orders)) { i ->
                        OrderListItem(i, orders, nav)
                    }
                }
            }
        }
    }
}

/** The body of one order card in the list: number, date, status, first lines, pieces and total. */
@Composable
internal fun OrderCardBody(o: Order) {
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(o.orderNo, fontWeight = FontWeight.Bold, fontSize = 15.sp)
                Text(bnDate(o.createdAt), color = Muted, fontSize = 12.sp)
            }
            StatusChip(o)
        }
        Spacer(Modifier.height(8.dp))
        // Shows at most the first three lines, then appends an ellipsis marker when there are
        // more. For example, five lines show three names plus " …". The text is then capped at two
        // rendered lines.
        Text(o.items.take(3).joinToString(", ") { "${it.name} × ${Fmt.bn(it.qty)}" } + if (o.items.size > 3) " …" else "",
            color = Muted, fontSize = 12.5.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        Spacer(Modifier.height(8.dp))
        Row(Modifier.fillMaxWidth()) {
            Text("${Fmt.bn(o.itemCount)} পিস", color = Muted, fontSize = 12.sp)
            Spacer(Modifier.weight(1f))
            // A null total shows a dash instead of an amount.
            Text(o.total?.let { Fmt.tk(it) } ?: "—", fontWeight = FontWeight.Bold, color = GreenDeep)
        }
    }
}

@Composable
fun OrderDetailScreen(o: Order, nav: Nav) {
    // Passed to addOrderItemsToCart as a State object, not read into a local, so that function can
    // reset it once it finishes.
    val busy = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxSize()) {
        TopBar(o.orderNo, nav::back)
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Panel {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("অবস্থা", color = Muted, fontSize = 12.sp)
                        Text(o.statusLabel, fontWeight = FontWeight.Bold, fontSize = 18.sp)
                        Text(bnDate(o.createdAt), color = Muted, fontSize = 12.sp)
                    }
                    StatusChip(o)
                }
            }
            Panel {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    o.items.forEach { l ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            ProductImage(l.image, Modifier.size(54.dp).clip(RoundedCornerShape(12.dp)))
                            Spacer(Modifier.width(12.dp))
                            Column(Modifier.weight(1f)) {
                                Text(l.name, fontWeight = FontWeight.SemiBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                                // The price and variant fragments are each added only when
                                // present. A line with no price shows just the quantity and, if
                                // set, the variant.
                                Text("${Fmt.bn(l.qty)} পিস" + (l.price?.let { " × ${Fmt.tk(it)}" } ?: "") + (l.variant?.let { " · $it" } ?: ""), color = Muted, fontSize = 12.sp)
                            }
                            // The line total is price times quantity, so a line with a null price
                            // gets no amount column.
                            l.price?.let { Text(Fmt.tk(it * l.qty), fontWeight = FontWeight.Bold) }
                        }
                    }
                    Box(Modifier.fillMaxWidth().height(1.dp).background(Line))
                    val total = o.total
                    // When there is no total, a notice replaces the delivery and total rows. The
                    // notice says the team will call to confirm the price, and the receipt with
                    // prices will appear here once the order is confirmed.
                    if (total == null) {
                        Text("আমাদের টিম ফোন করে দাম জানিয়ে অর্ডারটি নিশ্চিত করবে। নিশ্চিত হলে এখানেই রসিদ (দামসহ) দেখবেন।",
                            Modifier.fillMaxWidth().background(GoldSoft, RoundedCornerShape(12.dp)).padding(12.dp),
                            color = Color(0xFF9A6200), fontSize = 13.sp)
                    } else {
                        // A missing delivery charge is treated as 0.0. Both null and an explicit
                        // zero show the free label.
                        val dlv = o.delivery ?: 0.0
                        Row { Text("ডেলিভারি", Modifier.weight(1f), color = Muted); Text(if (dlv == 0.0) "ফ্রি" else Fmt.tk(dlv)) }
                        Row { Text("মোট", Modifier.weight(1f), fontWeight = FontWeight.Bold); Text(Fmt.tk(total), color = GreenDeep, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold) }
                    }
                }
            }
            // `busy` is set before launching and stays true until addOrderItemsToCart has tried
            // every line. While it is true the button shows its loading label.
            PrimaryButton(if (busy.value) "যোগ হচ্ছে…" else "এই অর্ডার আবার দিন", { busy.value = true; scope.launch { addOrderItemsToCart(o, nav, busy) } }, Modifier.fillMaxWidth(), loading = busy.value, icon = Icons.Rounded.Replay)
        }
    }
}

/* ===== Profile ===== */

@Composable
fun ProfileScreen() {
    // Recomposes whenever the session's customer changes, and collects only while the lifecycle is
    // at least started.
    val customer by Session.customer.collectAsStateWithLifecycle()
    val ctx = LocalContext.current
    var contact by remember { mutableStateOf<String?>(null) }
    var showDelete by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Runs once per entry to the screen. A failed config call leaves contact null, which hides the
    // call row.
    LaunchedEffect(Unit) { contact = runCatching { Api.config().contact }.getOrNull() }

    // Returns before drawing anything when there is no customer. The effect above is already
    // registered, so the contact fetch still starts.
    val c = customer ?: return
    if (showDelete) DeleteAccountDialog(c.phone) { showDelete = false }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Column(Modifier.fillMaxWidth().padding(16.dp).clip(cardShape).background(HeroBrush).padding(20.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(60.dp).background(Gold, CircleShape), contentAlignment = Alignment.Center) {
                    // The avatar letter is the first character of the shop name, falling back to
                    // the customer name. An empty name gives an empty avatar.
                    Text((c.shopName ?: c.name).take(1), color = Ink, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
                }
                Spacer(Modifier.width(14.dp))
                Column(Modifier.weight(1f)) {
                    Text(c.shopName ?: c.name, color = Color.White, fontSize = 19.sp, fontWeight = FontWeight.Bold)
                    Text(c.name, color = Color.White.copy(alpha = .8f))
                }
            }
            Spacer(Modifier.height(14.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Rounded.Verified, null, Modifier.size(18.dp), tint = Gold)
                Spacer(Modifier.width(6.dp))
                Text("অনুমোদিত ${c.buyerLabel}", color = Gold, fontWeight = FontWeight.SemiBold)
            }
        }
        Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            InfoRow(Icons.Rounded.Phone, "মোবাইল", c.phone)
            InfoRow(Icons.Rounded.Storefront, "দোকান", c.shopName ?: "—")
            InfoRow(Icons.Rounded.LocationOn, "ঠিকানা", c.shopAddress ?: "—")
            // ACTION_DIAL opens the dialer with the number filled in. It does not place the call.
            contact?.let { cc ->
                ActionRow(Icons.Rounded.Call, "দোকানে ফোন করুন", cc, onClick = { ctx.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$cc"))) })
            }
            // performLogout runs in the composition's scope, so it is cancelled if the screen
            // leaves composition first.
            ActionRow(Icons.AutoMirrored.Rounded.Logout, "লগআউট", null, tint = Danger, onClick = { scope.launch { performLogout() } })
            ActionRow(Icons.Rounded.DeleteForever, "অ্যাকাউন্ট মুছে ফেলুন", "লগইন বন্ধ হবে", tint = Danger, onClick = { showDelete = true })
            LegalLinks(Modifier.align(Alignment.CenterHorizontally))
            Text("Zalveren · পাইকারি কেনাকাটা, এখন হাতের মুঠোয়", Modifier.align(Alignment.CenterHorizontally).padding(bottom = 20.dp), color = Muted, fontSize = 12.sp)
        }
    }
}

@Composable
private fun InfoRow(icon: ImageVector, label: String, value: String) =
    Panel {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(40.dp).background(GreenSoft, CircleShape), contentAlignment = Alignment.Center) {
                Icon(icon, null, tint = Green)
            }
            Spacer(Modifier.width(12.dp))
            Column { Text(label, color = Muted, fontSize = 12.sp); Text(value, fontWeight = FontWeight.SemiBold) }
        }
    }

@Composable
private fun ActionRow(icon: ImageVector, label: String, sub: String?, tint: Color = Green, onClick: () -> Unit) =
    Surface(onClick = onClick, modifier = Modifier.fillMaxWidth().border(1.dp, Line, cardShape), shape = cardShape, color = Color.White) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, null, tint = tint)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                // The label turns red only when the tint is exactly Danger. Every other tint keeps
                // the default ink colour.
                Text(label, fontWeight = FontWeight.SemiBold, color = if (tint == Danger) Danger else Ink)
                if (sub != null) Text(sub, color = Muted, fontSize = 12.sp)
            }
        }
    }
