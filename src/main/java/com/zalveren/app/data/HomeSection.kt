package com.zalveren.app.data

/** A home section: a title + the products it shows + whether more exist behind it. */
data class HomeSection(
    val key: String,
    val title: String,
    val sort: String,
    val items: List<Product>,
    val more: Boolean,
)
