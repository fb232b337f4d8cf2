package com.zalveren.app.ui

/**
 * Adapts a key function that takes (index, item) into the index-only form the grid calls.
 */
internal class CategoryGroupsItemKey(
    val key: (index: Int, item: Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * An index outside items throws before the key function runs.
     */
    override fun invoke(index: Int): Any = key.invoke(index, items[index])
}
