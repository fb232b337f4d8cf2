/*
 * Holds one order line: product id, name, quantity, optional price, image, variant.
 */
package com.zalveren.app.data

data class OrderItem(
    val productId: Int,
    val name: String,
    val qty: Int,
    val price: Double?,
    val image: String?,
    val variant: String?
)
