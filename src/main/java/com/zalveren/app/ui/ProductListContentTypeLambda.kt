/*
 * Adapts an item content-type function to an index lookup over items.
 */
package com.zalveren.app.ui

internal class ProductListContentTypeLambda(private val contentType: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
