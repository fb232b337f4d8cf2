/*
 * Represents a customer account read from and written to JSON, and derives approval and a Bengali
 * buyer-type label from the stored fields.
 */
package com.zalveren.app.data

import org.json.JSONObject

data class Customer(
    val id: Int,
    val name: String,
    val phone: String,
    val buyerType: String?,
    val status: String,     // pending | approved
    val shopName: String?,
    val shopAddress: String?,
    val note: String?,
    val showPrice: Boolean = false,
    val needsOtp: Boolean = false,
) {
    /**
     * Both conditions must hold, so an "approved" status with a null buyerType still counts as not
     * approved.
     */
    val approved get() = status == "approved" && buyerType != null

    /**
     * A null or unrecognised buyerType shows a dash instead of a label.
     */
    val buyerLabel
        get() = when (buyerType) {
            "shop" -> "দোকানদার"
            "reseller" -> "অনলাইন রিসেলার"
            "both" -> "দোকানদার ও রিসেলার"
            else -> "—"
        }

    fun toJson(): JSONObject = JSONObject()
        .put("id", id).put("name", name).put("phone", phone).put("buyerType", buyerType)
        .put("status", status)
        .put("shopName", shopName).put("shopAddress", shopAddress).put("note", note)
        .put("showPrice", showPrice).put("needsOtp", needsOtp)

    companion object {
        // A missing status becomes "pending", and a missing showPrice or needsOtp becomes false,
        // the same as the constructor defaults.
        fun from(o: JSONObject) = Customer(
            id = o.optInt("id"),
            name = o.optString("name"),
            phone = o.optString("phone"),
            buyerType = o.str("buyerType"),
            status = o.optString("status", "pending"),
            shopName = o.str("shopName"),
            shopAddress = o.str("shopAddress"),
            note = o.str("note"),
            showPrice = o.optBoolean("showPrice", false),
            needsOtp = o.optBoolean("needsOtp", false),
        )
    }
}
