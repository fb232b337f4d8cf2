/*
 * Turns an index into a key by applying the key function to items[idx].
 */
package com.zalveren.app.ui

import com.zalveren.app.data.Variant

class ItemKeyAt(
    private val key: (Variant) -> Any,
    private val items: List<Variant>,
) :
    (Int) -> Any {
    override fun invoke(idx: Int): Any = key(items[idx])
}
