package com.zalveren.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.ShoppingCart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.zalveren.app.data.CartItem

class ProductHeaderItem(private val detail: com.zalveren.app.data.ProductDetail, private val pager: androidx.compose.foundation.pager.PagerState, private val nav: Nav, private val cart: androidx.compose.runtime.State<List<CartItem>>) {
    @androidx.compose.runtime.Composable
    fun androidx.compose.foundation.lazy.LazyItemScope.Render() {
Box(contentAlignment = Alignment.TopStart) {
        // With no images, one placeholder fills the same 1:1 square, so the header keeps its
        // height.
        if (detail.images.isEmpty()) ProductImage(null, Modifier.fillMaxWidth().aspectRatio(1f))
        else HorizontalPager(
            state = pager,
            modifier = Modifier.fillMaxWidth().aspectRatio(1f).background(Color.White)
        ) { page -> ProductPage(detail) }

        // Declared after the image so the Box draws it on top; statusBarsPadding keeps the buttons
        // below the status bar.
        Row(
            Modifier.fillMaxWidth().statusBarsPadding().padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            RoundIcon(Icons.AutoMirrored.Rounded.ArrowBack) { nav.back() }
            // The weighted spacer takes all free width, pushing the cart button to the right edge.
            Spacer(Modifier.weight(1f))
            // The badge counts cart entries, not summed quantities; reading cart.value recomposes
            // this header whenever the list changes.
            RoundIcon(Icons.Rounded.ShoppingCart, badge = cart.value.size) { nav.tab(Tab.Cart) }
        }

        // Page indicator dots; the current page is drawn as a wider pill
        if (detail.images.size > 1) {
            Row(
                Modifier.align(Alignment.BottomCenter).padding(12.dp),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.Top
            ) {
                // One dot per image; 3 images give 7 + 18 + 7 dp plus two 5 dp gaps, 42 dp wide.
                repeat(detail.images.size) { i ->
                    Box(
                        Modifier
                            .size(width = if (pager.currentPage == i) 18.dp else 7.dp, height = 7.dp)
                            .clip(androidx.compose.foundation.shape.CircleShape)
                            .background(if (pager.currentPage == i) Green else Color(0x33000000))
                    )
                }
            }
        }
    }

    }
}
