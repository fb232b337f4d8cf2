/*
 * Re-adds a past order's lines to the cart with their ordered quantities, then clears the adding
 * flag and switches to the cart tab.
 */
package com.zalveren.app.ui

import androidx.compose.runtime.MutableState
import com.zalveren.app.data.Api
import com.zalveren.app.data.Cart
import com.zalveren.app.data.Order

internal suspend fun addOrderItemsToCart(order: Order, nav: Nav, adding: MutableState<Boolean>) {
    order.items.forEach { line ->
        val product = runCatching { Api.product(line.productId) }.getOrNull() ?: return@forEach
        val card = product.card
        // Products whose fetch failed, that lack a price, are out of stock or have variants are
        // skipped.
        if (card.price == null || !card.inStock || card.hasVariants) return@forEach
        Cart.set(
            Cart.lineFor(card),
            line.qty,
        )
    }
    adding.value = false
    nav.tab(Tab.Cart)
}
