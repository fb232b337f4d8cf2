/*
 * Looks up the Category at a lazy-list index and returns that category's stable item key.
 */
package com.zalveren.app.ui

import com.zalveren.app.data.Category

internal class CategoryKey(
    private val key: (Category) -> Any,
    private val items: List<Category>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
