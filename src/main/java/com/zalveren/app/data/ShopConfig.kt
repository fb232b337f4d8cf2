package com.zalveren.app.data

import org.json.JSONObject

data class ShopConfig(
    val name: String,
    val logo: String?,
    val contact: String?,
    val rules: Rules,
    val customer: Customer?,
) {
    companion object {
        fun from(o: JSONObject): ShopConfig {
            // A missing shop object becomes an empty one, so the name falls back to "Zalveren".
            val shop = o.optJSONObject("shop") ?: JSONObject()
            return ShopConfig(
                name = shop.optString("name", "Zalveren"),
                logo = shop.str("logo"),
                contact = shop.str("contact"),
                rules = Rules.from(o.optJSONObject("rules")),
                customer = o.optJSONObject("customer")?.let { Customer.from(it) },
            )
        }
    }
}
