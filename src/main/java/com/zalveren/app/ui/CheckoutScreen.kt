/*
 * Collects delivery details for the cart and places the order. Name, phone and address are
 * prefilled from the current customer if there is one, and the area from Session.area. A quote is
 * fetched whenever the cart or area changes, only to show the total. The confirm button sets busy,
 * clears the error and launches submitOrder with the navigator and the state holders.
 * SuccessScreen shows a given order number with buttons back to shopping or to the Orders tab.
 */
package com.zalveren.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.EditNote
import androidx.compose.material.icons.rounded.LocationOn
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Phone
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zalveren.app.data.Api
import com.zalveren.app.data.Cart
import com.zalveren.app.data.Fmt
import com.zalveren.app.data.Quote
import com.zalveren.app.data.Session
import kotlinx.coroutines.launch

@Composable
fun CheckoutScreen(nav: Nav) {
    // items is kept as the State object, not read through a delegate, so the holder itself can be
    // passed to submitOrder.
    val items = Cart.items.collectAsStateWithLifecycle()
    val customer = Session.customer.value
    // The prefill runs only when the fields are first remembered. A null customer gives empty
    // fields, and a customer appearing later does not refill them.
    val name = remember { mutableStateOf(customer?.name ?: "") }
    val phone = remember { mutableStateOf(customer?.phone ?: "") }
    val address = remember { mutableStateOf(customer?.shopAddress ?: "") }
    val note = remember { mutableStateOf("") }
    val area = remember { mutableStateOf(Session.area) }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    var quote by remember { mutableStateOf<Quote?>(null) }
    // The total follows the area; a failed quote just leaves it out.
    LaunchedEffect(items.value, area.value) { quote = runCatching { Api.quote(items.value, area.value) }.getOrNull() }
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxSize()) {
        // Passing nav::back makes TopBar draw the back arrow, unlike the tab screens.
        TopBar("অর্ডার কনফার্ম", nav::back)
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Field(name.value, { name.value = it }, "নাম", Icons.Rounded.Person)
            Field(phone.value, { phone.value = it }, "মোবাইল নম্বর", Icons.Rounded.Phone, KeyboardType.Phone)
            Field(address.value, { address.value = it }, "ডেলিভারির ঠিকানা", Icons.Rounded.LocationOn, singleLine = false)
            Field(note.value, { note.value = it }, "নোট (ঐচ্ছিক)", Icons.Rounded.EditNote, singleLine = false)
            Text("ডেলিভারি এলাকা", fontWeight = FontWeight.Bold)
            // As in CartScreen, the pick updates local state, which re-quotes, and Session.area.
            AreaChips(area.value) { area.value = it; Session.area = it }
            quote?.let { q ->
                Panel {
                    // A quote with a null total still shows the panel, with a dash in place of the
                    // amount.
                    Row { Text("মোট", Modifier.weight(1f), fontWeight = FontWeight.Bold); Text(q.total?.let { Fmt.tk(it) } ?: "—", color = GreenDeep, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold) }
                    // Without prices the team confirms them by phone, as on the order page.
                    if (q.total == null) Text("আমাদের টিম ফোন করে দাম জানিয়ে অর্ডারটি নিশ্চিত করবে।", color = Muted, fontSize = 13.sp)
                }
            }
            error.value?.let { Text(it, color = Danger) }
        }
        PrimaryButton("অর্ডার কনফার্ম করুন", {
            busy.value = true; error.value = null
            // While busy, the button is disabled and also ignores taps through loading, so one tap
            // cannot start two submissions.
            scope.launch { submitOrder(nav, items, area, name, phone, address, note, error, busy) }
        }, Modifier.fillMaxWidth().padding(16.dp), enabled = !busy.value, loading = busy.value)
    }
}

@Composable
fun SuccessScreen(orderNo: String, nav: Nav) {
    Box(Modifier.fillMaxSize().statusBarsPadding(), contentAlignment = Alignment.Center) {
        EmptyBox(Icons.Rounded.CheckCircle, "অর্ডার হয়েছে!", "অর্ডার নম্বর $orderNo\nআমাদের টিম শিগগিরই ফোন করে অর্ডারটি নিশ্চিত করবে।") {
            ShopButton(nav)
            // Switches to the Orders tab through nav.tab rather than pushing a screen.
            GhostButton("আমার অর্ডার দেখুন", { nav.tab(Tab.Orders) }, Modifier.padding(top = 8.dp))
        }
    }
}
