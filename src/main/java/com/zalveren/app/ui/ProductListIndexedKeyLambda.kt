/*
 * Turns an (index, item) key function into an index-only lookup over items.
 */
package com.zalveren.app.ui

internal class ProductListIndexedKeyLambda<T>(private val key: (Int, T) -> Any, private val items: List<T>) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        return key.invoke(i, items[i])
    }
}
