/*
 * Turns an item key function into an index-only lookup over items.
 */
package com.zalveren.app.ui

internal class ProductListKeyLambda<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
