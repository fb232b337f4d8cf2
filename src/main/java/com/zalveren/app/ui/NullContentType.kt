package com.zalveren.app.ui

/**
 * Default content type for lazy list items: every item maps to `null`.
 */
internal val NullContentType: (Any?) -> Any? = object : (Any?) -> Any? {
    // Returning one shared value for every item lets any item reuse another's composition.
    override fun invoke(item: Any?) = null
}
