/*
 * Click callback that navigates to the product screen using one product's id.
 */
package com.zalveren.app.ui

import com.zalveren.app.data.Product

internal class OpenProduct(
    private val nav: Nav,
    private val product: Product,
) : () -> Unit {
    override fun invoke() = nav.go(Screen.Product(product.id))
}
