/*
 * Holds order minimums and delivery fees as doubles, built from JSON by the companion factory.
 */
package com.zalveren.app.data

import org.json.JSONObject

data class Rules(
    val minOrderShop: Double,
    val minOrderReseller: Double,
    val deliveryInside: Double,
    val deliveryOutside: Double,
    val freeDeliveryAbove: Double,
) {
    companion object {
        /**
         * Each field falls back to 0.0 when the object is null or the key is missing, so
         * from(null) yields all zeros.
         */
        fun from(o: JSONObject?) = Rules(
            minOrderShop = o?.optDouble("minOrderShop", 0.0) ?: 0.0,
            minOrderReseller = o?.optDouble("minOrderReseller", 0.0) ?: 0.0,
            deliveryInside = o?.optDouble("deliveryInside", 0.0) ?: 0.0,
            deliveryOutside = o?.optDouble("deliveryOutside", 0.0) ?: 0.0,
            freeDeliveryAbove = o?.optDouble("freeDeliveryAbove", 0.0) ?: 0.0,
        )
    }
}
