/*
 * Describes a catalog product and builds it from server JSON. The from function supplies defaults
 * and keeps the quantity fields positive.
 */
package com.zalveren.app.data

import org.json.JSONObject

data class Product(
    val id: Int,
    val name: String,
    val image: String?,
    val category: String?,
    val inStock: Boolean,
    val packUnit: String?,
    val packSize: Int?,
    val minQty: Int,
    val step: Int,
    val hasVariants: Boolean,
    val price: Double?,
    val mrp: Double?,
    val bestPrice: Double?,
    val profit: String? = null
) {
    companion object {
        /**
         * minQty and step are coerced to at least 1, so 0 or -3 becomes 1. A missing inStock reads
         * as true, hasVariants as false, id as 0 and name as an empty string.
         */
        fun from(o: JSONObject) = Product(
            id = o.optInt("id"),
            name = o.optString("name"),
            image = o.str("image"),
            category = o.str("category"),
            inStock = o.optBoolean("inStock", true),
            packUnit = o.str("packUnit"),
            packSize = o.intOrNull("packSize"),
            minQty = o.optInt("minQty", 1).coerceAtLeast(1),
            step = o.optInt("step", 1).coerceAtLeast(1),
            hasVariants = o.optBoolean("hasVariants"),
            price = o.dblOrNull("price"),
            mrp = o.dblOrNull("mrp"),
            bestPrice = o.dblOrNull("bestPrice"),
            profit = o.str("profit"),
        )
    }
}
