/*
 * Gives the grid a content type for each item index.
 */
package com.zalveren.app.ui

internal class CategoriesItemType(private val items: List<Any>) : (Int) -> Any? {
    /**
     * Returns null for every index, so all items share one content type.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
