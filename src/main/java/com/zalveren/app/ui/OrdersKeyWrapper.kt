/*
 * Maps list indexes to order keys through the given key function.
 */
package com.zalveren.app.ui

import com.zalveren.app.data.Order

internal class OrdersKeyWrapper(
    private val key: (Order) -> Any,
    private val items: List<Order>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
