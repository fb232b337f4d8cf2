package com.zalveren.app.ui

import androidx.compose.runtime.MutableState
import com.zalveren.app.data.Api
import com.zalveren.app.data.Cart
import com.zalveren.app.data.Order

// Looks up each ordered product again and puts it back in the cart with the
// ordered quantity; products that fail to load, have no price, are out of
// stock or have variants are skipped. Afterwards the cart is opened.
suspend fun reorderAddToCart(
    order: Order,
    onGoCart: () -> Unit,
    adding: MutableState<Boolean>,
) {
    order.items.forEach { line ->
        val pd = runCatching { Api.product(line.productId) }.getOrNull()
        // A product that fails to load, lacks a price, is out of stock or has variants is skipped
        // without notice.
        if (pd == null || pd.card.price == null || !pd.card.inStock || pd.card.hasVariants) return@forEach
        Cart.set(
            item = Cart.lineFor(pd.card),
            qty = line.qty,
        )
    }
    // Cleared only after every line is tried, so the label shows progress for the whole reorder.
    adding.value = false
    onGoCart()
}
