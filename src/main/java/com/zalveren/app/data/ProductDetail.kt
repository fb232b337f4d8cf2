/*
 * Parses a product-detail JSON response into a ProductDetail, whose unitPrice works out the price
 * per unit for a quantity from the variant or card price and the quantity tiers.
 */
package com.zalveren.app.data

import org.json.JSONObject

data class ProductDetail(
    val card: Product,
    val images: List<String>,
    val description: String,
    val code: String?,
    val tiers: List<Tier>,
    val variants: List<Variant>,
    val related: List<Product>
) {
    // 기준가(옵션가 또는 상품가)에서 수량에 해당하는 단가표 중 가장 낮은 가격을 적용
    fun unitPrice(qty: Int, variantPrice: Double? = null): Double? {
        // The variant price takes precedence over the card price, and the result is null only when
        // both are null.
        var base = variantPrice ?: card.price ?: return null
        // Every tier is scanned, so the tiers can come in any order. Example: base 10 with tiers
        // (5→9) and (10→8) gives 8 for qty 12 and stays 10 for qty 3.
        tiers.forEach { t -> if (qty >= t.minQty && t.price < base) base = t.price }
        return base
    }

    companion object {
        fun from(o: JSONObject): ProductDetail {
            // getJSONObject throws a JSONException when "product" is missing, whereas the other
            // fields are read with opt calls and fall back to defaults.
            val p = o.getJSONObject("product")
            return ProductDetail(
                card = Product.from(p),
                images = strings(p.optJSONArray("images")),
                description = p.optString("description"),
                code = str(p, "code"),
                tiers = objects(p.optJSONArray("tiers")).map { Tier(it.optInt("minQty"), it.optDouble("price")) },
                variants = objects(p.optJSONArray("variants")).map {
                    // A missing inStock counts as in stock, and a missing price stays null so that
                    // unitPrice falls back to the card price.
                    Variant(it.optInt("id"), it.optString("label"), it.optBoolean("inStock", true), dblOrNull(it, "price"))
                },
                related = objects(o.optJSONArray("related")).map { Product.from(it) }
            )
        }
    }
}
