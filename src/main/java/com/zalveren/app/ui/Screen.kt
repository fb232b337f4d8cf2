/*
 * Lists every destination the Nav stack can hold; as data classes and objects they compare by
 * value, so two identical Product entries are equal.
 */
package com.zalveren.app.ui

import com.zalveren.app.data.Category
import com.zalveren.app.data.Order

sealed interface Screen {
    data class Main(val tab: Tab) : Screen
    data class Product(val id: Int) : Screen
    data class Listing(
        val category: Category?,
        val search: Boolean = false,
        val sort: String = "popular",
    ) : Screen
    data object Checkout : Screen
    data object Verify : Screen
    data class Success(val orderNo: String) : Screen
    data class OrderDetail(val order: Order) : Screen
}
