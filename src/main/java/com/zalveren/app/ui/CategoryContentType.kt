/*
 * Looks up the Category at a lazy-list index and returns that category's content type.
 */
package com.zalveren.app.ui

import com.zalveren.app.data.Category

internal class CategoryContentType(
    private val contentType: (Category) -> Any?,
    private val items: List<Category>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
