/*
 * Adapts a key function that takes an index and a category into a per-index key lookup for the
 * grid.
 */
package com.zalveren.app.ui

import com.zalveren.app.data.Category

internal class CategoriesItemKey(
    val key: (index: Int, item: Category) -> Any,
    private val items: List<Category>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(index, items[index])
}
