package com.zalveren.app.ui

internal class ProductListIndexedContentTypeLambda(private val items: List<Any>) : (Int) -> Any? {
    /**
     * An index outside the list still throws, because the item is read.
     */
    override fun invoke(i: Int): Any? {
        // The item is read, but the default content type is always null
        items[i]
        return null
    }
}
