/*
 * Adapts a per-order content-type function to an index-based lookup over a fixed order list.
 */
package com.zalveren.app.ui

import com.zalveren.app.data.Order

internal class OrdersContentTypeWrapper(
    private val contentType: (Order) -> Any?,
    private val items: List<Order>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
