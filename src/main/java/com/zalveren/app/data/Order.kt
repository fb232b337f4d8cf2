/*
 * Builds an order from a JSON object and derives display values from its status string and item
 * lines. Status codes are matched as exact strings, so an unlisted code counts as neither done nor
 * stopped and is shown raw as its own label.
 */
package com.zalveren.app.data

import org.json.JSONObject

data class Order(
    val id: String,
    val orderNo: String,
    val status: String,
    val total: Double?,
    val delivery: Double?,
    val createdAt: String,
    val items: List<OrderItem>,
) {
    /**
     * Only the exact code "delivered" counts, so done and stopped are never both true.
     */
    val done get() = status == "delivered"

    /**
     * Several synonym codes share one Bengali label; for example, "shipped" and "in_transit"
     * display alike.
     */
    val statusLabel: String
        get() = when (status) {
            "new" -> "নতুন"
            "confirm", "confirmed" -> "নিশ্চিত"
            "packing", "ready" -> "প্যাকিং হচ্ছে"
            "shipped", "in_transit", "dispatched" -> "পথে আছে"
            "delivered" -> "ডেলিভারি হয়েছে"
            "return", "returned" -> "ফেরত"
            "cancel", "cancelled" -> "বাতিল"
            else -> status
        }

    /** Pieces in the order, all lines together. */
    val itemCount get() = items.sumOf { it.qty }

    val stopped get() = status in setOf("cancel", "cancelled", "return", "returned")

    companion object {
        // Missing string keys become "" through optString and missing ints become 0 through
        // optInt, so an item without qty adds nothing to itemCount.
        fun from(o: JSONObject) = Order(
            id = o.optString("id"),
            orderNo = o.optString("orderNo"),
            status = o.optString("status"),
            total = o.dblOrNull("total"),
            delivery = o.dblOrNull("delivery"),
            createdAt = o.optString("createdAt"),
            items = o.optJSONArray("items").objects().map {
                OrderItem(
                    it.optInt("productId"),
                    it.optString("name"),
                    it.optInt("qty"),
                    it.dblOrNull("price"),
                    it.str("image"),
                    it.str("variant"),
                )
            },
        )
    }
}
