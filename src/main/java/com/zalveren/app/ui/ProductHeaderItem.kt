/*
 * Builds the top of a product detail list, with a swipeable image area and an info block below it.
 * The image area has back and cart buttons and page dots, and the info block has pills, the name,
 * the price, a verify button and quantity text. Render must be called inside a lazy list item. It
 * draws the images from detail and the dots from the shared PagerState. A null unit price means
 * the price is locked. It drops the per-piece prefix and the struck-through price, and it shows
 * the verify button instead.
 */
package com.zalveren.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.LockOpen
import androidx.compose.material.icons.rounded.ShoppingCart
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalveren.app.data.CartItem
import com.zalveren.app.data.Fmt
import com.zalveren.app.data.Product
import com.zalveren.app.data.ProductDetail

/**
 * cart is a State, so composables that read cart.value recompose when the cart list changes.
 */
class ProductHeaderItem(private val detail: ProductDetail, private val pager: PagerState, private val nav: Nav, private val cart: State<List<CartItem>>, private val unit: Double?) {
    private val product: Product = detail.card

    @Composable
    fun LazyItemScope.Render() {
// Children of the Box are drawn in order, so the button row and dots sit on top of the image area.
Box(contentAlignment = Alignment.TopStart) {
        // With no images, a single placeholder keeps the same full-width square, so the layout
        // height does not change.
        if (detail.images.isEmpty()) ProductImage(null, Modifier.fillMaxWidth().aspectRatio(1f))
        else HorizontalPager(
            state = pager,
            modifier = Modifier.fillMaxWidth().aspectRatio(1f).background(Color.White)
        ) { page -> ProductPageImage(detail).invoke(this, page) }

        Row(
            Modifier.fillMaxWidth().statusBarsPadding().padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            RoundIcon(Icons.AutoMirrored.Rounded.ArrowBack) { nav.back() }
            // The weighted spacer pushes the cart button to the right edge.
            Spacer(Modifier.weight(1f))
            // The badge is the number of distinct cart entries (list size), not the total
            // quantity.
            RoundIcon(Icons.Rounded.ShoppingCart, badge = cart.value.size) { nav.tab(Tab.Cart) }
        }

        // Page indicator dots; the current page is drawn as a wider pill
        if (detail.images.size > 1) {
            Row(
                Modifier.align(Alignment.BottomCenter).padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.Top
            ) {
                // With 3 images on page 1, the widths are 7, 18 and 7 dp, and only the middle dot
                // is Green.
                repeat(detail.images.size) { i ->
                    Box(
                        Modifier
                            .size(width = if (pager.currentPage == i) 18.dp else 7.dp, height = 7.dp)
                            .clip(CircleShape)
                            .background(if (pager.currentPage == i) Green else Color(0x33000000))
                    )
                }
            }
        }
    }

    }

    @Composable
    fun Category() {
        // A null category renders nothing, so no empty pill appears.
        if (product.category != null) {
            Pill(product.category, GreenSoft, GreenDeep)
        }
    }

    /**
     * The text ends with its own separator so it can sit right before the minimum-quantity text.
     * It is empty unless both packUnit and packSize are set.
     */
    fun packSizeText(): String =
        if (product.packUnit != null && product.packSize != null) {
            "১ ${product.packUnit} = ${Fmt.bn(product.packSize)} পিস · "
        } else ""

    @Composable
    fun DetailText() {
        // The text is built in this order: the per-piece prefix (only when unit is known), then
        // the pack text, then the minimum quantity.
        Text(
            text = (if (unit != null) "প্রতি পিস · " else "") + "${packSizeText()}কমপক্ষে ${Fmt.bn(product.minQty)} পিস",
            color = Muted,
            fontSize = 13.sp,
        )
    }

    @Composable
    fun NameText() {
        Text(text = product.name, style = MaterialTheme.typography.titleLarge)
    }

    @Composable
    fun UnlockPriceButton() {
        if (unit != null) return // Price is already visible

        // Tapping navigates to Screen.Verify, and a known unit price hides this button.
        PrimaryButton(
            text = "দাম দেখতে ভেরিফাই করুন",
            onClick = { nav.go(Screen.Verify) },
            modifier = Modifier.fillMaxWidth(),
            icon = Icons.Rounded.LockOpen,
        )
    }

    @Composable
    fun Content(item: LazyItemScope) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Bg)
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The category, code and out-of-stock pills are each optional, so the row can be
            // empty.
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                Category()
                if (detail.code != null) Pill("কোড ${detail.code}", Color.White, Muted)
                if (!product.inStock) Pill("স্টকে নেই", Danger.copy(alpha = .1f), Danger)
            }
            NameText()

            // Struck-through price: the MRP, otherwise the list price when the unit price is below it
            val strip = if (unit != null && product.mrp != null) product.mrp
                else if (unit != null && product.price != null && unit < product.price) product.price
                else null

            // With unit 90, mrp null and price 100, strip is 100. With unit 110 and no mrp, strip
            // is null. When unit is null, strip is always null.
            PriceLine(unit = unit, strip = strip, big = true, savings = product.profit)

            // Only one of the price or this button is meaningful: it draws nothing when unit is
            // known.
            UnlockPriceButton()

            DetailText()
        }
    }
}
