/*
 * Converts a quote JSON object into a Quote with one QuoteLine per entry of its lines array. Money
 * fields stay nullable whenever the response omits them. When they are absent, minOrder defaults
 * to 0.0 and ok and pricesHidden default to false, so a quote without ok reads as not ok.
 */
package com.zalveren.app.data

import org.json.JSONObject

data class Quote(
    val lines: List<QuoteLine>,
    val subtotal: Double?,
    val saved: Double?,
    val delivery: Double?,
    val total: Double?,
    val minOrder: Double,
    val ok: Boolean,
    val problems: List<String>,
    val pricesHidden: Boolean
) {
    companion object {
        fun from(q: JSONObject): Quote = Quote(
            lines = objects(q.optJSONArray("lines")).map { l ->
                val next = l.optJSONObject("next")
                // The optional next object decides the upsell fields. Without it, nextAddQty and
                // nextPrice are null. With it but missing keys, optInt gives 0 and optDouble gives
                // NaN. A missing productId or qty also reads as 0.
                QuoteLine(
                    productId = l.optInt("productId"),
                    variantId = intOrNull(l, "variantId"),
                    variantLabel = str(l, "variantLabel"),
                    name = l.optString("name"),
                    image = str(l, "image"),
                    qty = l.optInt("qty"),
                    qtyLabel = l.optString("qtyLabel"),
                    basePrice = dblOrNull(l, "basePrice"),
                    unitPrice = dblOrNull(l, "unitPrice"),
                    lineTotal = dblOrNull(l, "lineTotal"),
                    saved = dblOrNull(l, "saved"),
                    nextAddQty = next?.optInt("addQty"),
                    nextPrice = next?.optDouble("price"),
                    problem = str(l, "problem")
                )
            },
            subtotal = dblOrNull(q, "subtotal"),
            saved = dblOrNull(q, "saved"),
            delivery = dblOrNull(q, "delivery"),
            total = dblOrNull(q, "total"),
            minOrder = q.optDouble("minOrder", 0.0),
            ok = q.optBoolean("ok"),
            problems = strings(q.optJSONArray("problems")),
            pricesHidden = q.optBoolean("pricesHidden", false)
        )
    }
}
