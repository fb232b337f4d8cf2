/*
 * A single shared function object that ignores its argument and always returns null.
 */
package com.zalveren.app.ui

object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
