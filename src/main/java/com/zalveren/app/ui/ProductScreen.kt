/*
 * Loads one product's detail and shows its images, variant chips, tier prices, description and
 * related products. A bottom bar adds the product to the cart or steps its quantity. The cart flow
 * is collected so the quantity, price and bar update when Cart changes. QtyStepper and StepButton
 * send each tap to Cart.up or Cart.down.
 */
package com.zalveren.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AddShoppingCart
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
import com.zalveren.app.data.ApiError
import com.zalveren.app.data.Cart
import com.zalveren.app.data.CartItem
import com.zalveren.app.data.Fmt
import com.zalveren.app.data.ProductDetail
import com.zalveren.app.data.Variant

/**
 * The load is keyed only on retry, so it runs on first composition and on each retry tap.
 */
@Composable
fun ProductScreen(id: Int, nav: Nav) {
    var state by remember { mutableStateOf<Load<ProductDetail>>(Load.Loading) }
    var retry by remember { mutableStateOf(0) }
    LaunchedEffect(retry) {
        state = Load.Loading
        state = try { Load.Ready(Api.product(id)) } catch (e: ApiError) { Load.Failed(e.message ?: "") }
    }
    // Collected only while the lifecycle is active; its value is a key for the quantity below.
    val cart = Cart.items.collectAsStateWithLifecycle()
    Loadable(state, { retry++ }) { d ->
        val variant = remember { mutableStateOf<Variant?>(null) }
        // The pager's page count is the number of images.
        val pager = rememberPagerState { d.images.size }
        // The cart line for this product and the chosen variant, used for both adding and
        // stepping.
        val line = Cart.lineFor(d.card, variant.value)
        // Recomputed when the cart or the variant changes; 0 means this product and variant are
        // not in the cart.
        val qty = remember(cart.value, variant.value) { Cart.qtyOf(d.card.id, variant.value?.id) }
        // The price is the one for the quantity in the cart, or for the minimum before any is added.
        val header = ProductHeaderItem(d, pager, nav, cart, d.unitPrice(if (qty > 0) qty else d.card.minQty, variant.value?.price))
        Column(Modifier.fillMaxSize()) {
            // weight(1f) gives the list the height the bottom bar leaves, so the bar stays fixed
            // below it.
            LazyColumn(Modifier.weight(1f), contentPadding = PaddingValues(bottom = 16.dp)) {
                item { with(header) { Render() } }
                item { header.Content(this) }
                // The variant section is added only when the product has variants.
                if (d.variants.isNotEmpty()) item {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Text("ভ্যারিয়েন্ট বাছুন", Modifier.padding(horizontal = 20.dp), fontWeight = FontWeight.Bold)
                        LazyRow(contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Variant chips are keyed by variant id and share the variant state.
                            items(d.variants.size, key = ItemKeyAt({ it.id }, d.variants), contentType = ItemTypeAt(NullContentType, d.variants)) { i ->
                                VariantItemContent(d.variants, variant).Content(this, i)
                            }
                        }
                    }
                }
                // Each tier line shows its minimum piece count and the unit price from that count
                // up.
                if (d.tiers.isNotEmpty()) item {
                    Panel(Modifier.padding(20.dp)) {
                        Text("বেশি নিলে কম দাম", fontWeight = FontWeight.Bold)
                        d.tiers.forEach { t -> Text("${Fmt.bn(t.minQty)}+ পিস → ${Fmt.tk(t.price)}", color = Muted, fontSize = 14.sp) }
                    }
                }
                // A description made only of whitespace is hidden.
                if (d.description.isNotBlank()) item {
                    Column(Modifier.padding(horizontal = 20.dp, vertical = 8.dp)) {
                        Text("বিবরণ", fontWeight = FontWeight.Bold)
                        Text(d.description, color = Muted, fontSize = 14.sp)
                    }
                }
                // Related products are shown only when there are any.
                if (d.related.isNotEmpty()) item { with(ProductBodyItem(d, nav)) { Content() } }
            }
            // The bar sits outside the list and above the navigation bar inset.
            Row(Modifier.fillMaxWidth().background(Color.White).navigationBarsPadding().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                // A product with variants is added only once one is picked.
                if (qty == 0) PrimaryButton("কার্টে যোগ করুন", { Cart.up(line) }, Modifier.fillMaxWidth(), enabled = d.card.inStock && (d.variants.isEmpty() || variant.value != null), icon = Icons.Rounded.AddShoppingCart)
                else {
                    Text("কার্টে আছে", Modifier.weight(1f), color = Muted)
                    // The stepper acts on the same line the add button uses, so its taps change
                    // the quantity shown here.
                    QtyStepper(line, qty)
                }
            }
        }
    }
}

/** − quantity + of one cart line; stepping below the minimum removes the line. */
@Composable
internal fun QtyStepper(item: CartItem, qty: Int) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        StepButton("−") { Cart.down(item) }
        // The quantity text is formatted with the line's pack unit and pack size.
        Text(Fmt.qty(qty, item.packUnit, item.packSize), Modifier.padding(horizontal = 12.dp), fontWeight = FontWeight.Bold)
        StepButton("+") { Cart.up(item) }
    }
}

@Composable
private fun StepButton(text: String, onClick: () -> Unit) {
    // A 36 dp circular surface; it handles the click itself, so no separate button is needed.
    Surface(onClick = onClick, modifier = Modifier.size(36.dp), shape = CircleShape, color = GreenSoft, contentColor = GreenDeep) {
        Box(contentAlignment = Alignment.Center) { Text(text, fontSize = 18.sp, fontWeight = FontWeight.Bold) }
    }
}
