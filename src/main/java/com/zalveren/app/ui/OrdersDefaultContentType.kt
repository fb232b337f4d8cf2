package com.zalveren.app.ui

import com.zalveren.app.data.Order

/**
 * Returns null for every order, so no order gets an explicit key.
 */
internal object OrdersDefaultKey : (Order) -> Any? {
    override fun invoke(item: Order): Any? = null
}
