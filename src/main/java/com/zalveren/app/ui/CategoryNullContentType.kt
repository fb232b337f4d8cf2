/*
 * Content-type function that ignores its item and always returns null.
 */
package com.zalveren.app.ui

internal object CategoryNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
