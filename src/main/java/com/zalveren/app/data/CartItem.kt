/*
 * Holds one cart line and converts it to and from a JSONObject; from reads the same keys that
 * toJson writes, and key identifies the line by product and variant.
 */
package com.zalveren.app.data

import org.json.JSONObject

/** Key is productId + variant id (0 when there is no variant). */
data class CartItem(
    val productId: Int,
    val variantId: Int?,
    val variantLabel: String?,
    val name: String,
    val image: String?,
    val qty: Int,
    val min: Int,
    val step: Int,
    val packUnit: String?,
    val packSize: Int?,
) {
    /**
     * Example: product 42 with no variant gives "42:0", and with variant 7 gives "42:7".
     */
    val key: String get() = "$productId:${variantId ?: 0}"

    fun toJson(): JSONObject = JSONObject()
        .put("productId", productId)
        .put("variantId", variantId ?: JSONObject.NULL)
        .put("variantLabel", variantLabel)
        .put("name", name)
        .put("image", image)
        .put("qty", qty)
        .put("min", min)
        .put("step", step)
        .put("packUnit", packUnit)
        .put("packSize", packSize ?: JSONObject.NULL)

    companion object {
        // Missing min and step fall back to 1, while missing productId and qty fall back to
        // optInt's 0.
        fun from(o: JSONObject) = CartItem(
            productId = o.optInt("productId"), variantId = o.intOrNull("variantId"),
            variantLabel = o.str("variantLabel"), name = o.optString("name"),
            image = o.str("image"), qty = o.optInt("qty"), min = o.optInt("min", 1),
            step = o.optInt("step", 1), packUnit = o.str("packUnit"), packSize = o.intOrNull("packSize"),
        )
    }
}
