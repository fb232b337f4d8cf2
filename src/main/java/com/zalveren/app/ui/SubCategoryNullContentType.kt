/*
 * Content-type function for sub-category items that returns null for any item.
 */
package com.zalveren.app.ui

internal object SubCategoryNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
