package com.zalveren.app.ui

import com.zalveren.app.data.Order

/**
 * Returns null for every order, so all orders share one content type.
 */
internal object OrdersDefaultContentType : (Order) -> Any? {
    override fun invoke(item: Order): Any? = null
}
