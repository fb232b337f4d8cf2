package com.zalveren.app.ui

import kotlin.jvm.internal.Lambda

/**
 * Maps a list position to the caller's key for the item there.
 */
internal class ProductListKeyLambda(private val key: (Any) -> Any, private val items: List<Any>) : Lambda<Any>(1), (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
