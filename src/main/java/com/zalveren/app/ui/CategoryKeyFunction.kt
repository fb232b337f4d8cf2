package com.zalveren.app.ui

import com.zalveren.app.data.Category

/** Maps a list index to the key of the category at that position. */
internal class CategoryKeyFunction(
    private val key: (Category) -> Any,
    private val items: List<Category>,
) : (Int) -> Any {
    /**
     * Index must be within items, or items[index] throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
