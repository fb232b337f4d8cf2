/*
 * Turns an index into a content type by applying contentType to items[idx], which may yield null.
 */
package com.zalveren.app.ui

import com.zalveren.app.data.Variant

class ItemTypeAt(
    private val contentType: (Variant) -> Any?,
    private val items: List<Variant>,
) :
    (Int) -> Any? {
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}
