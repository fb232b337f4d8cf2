/*
 * Immutable data holder for one quote line; its prices, savings, next-step fields, variant and
 * problem text are all nullable.
 */
package com.zalveren.app.data

data class QuoteLine(
    val productId: Int,
    val variantId: Int?,
    val variantLabel: String?,
    val name: String,
    val image: String?,
    val qty: Int,
    val qtyLabel: String,
    val basePrice: Double?,
    val unitPrice: Double?,
    val lineTotal: Double?,
    val saved: Double?,
    val nextAddQty: Int?,
    val nextPrice: Double?,
    val problem: String?,
)
