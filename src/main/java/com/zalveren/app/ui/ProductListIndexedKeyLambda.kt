package com.zalveren.app.ui

import kotlin.jvm.internal.Lambda

internal class ProductListIndexedKeyLambda(private val key: (Int, Any) -> Any, private val items: List<Any>) : Lambda<Any>(1), (Int) -> Any {
    /**
     * Unlike ProductListKeyLambda, key receives the position as well as the item.
     */
    override fun invoke(i: Int): Any {
        val it = i
        return key.invoke(it, items[it])
    }
}
