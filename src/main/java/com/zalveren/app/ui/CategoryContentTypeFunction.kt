/*
 * Adapts a per-category content-type lambda into an index-based lookup over items.
 */
package com.zalveren.app.ui

import com.zalveren.app.data.Category

internal class CategoryContentTypeFunction(
    private val contentType: (Category) -> Any?,
    private val items: List<Category>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
