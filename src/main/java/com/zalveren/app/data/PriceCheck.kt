/*
 * Turns a server price-check JSON object into an immutable value through the companion's from
 * function. The opt-based reads fall back to fixed defaults when keys are absent.
 */
package com.zalveren.app.data

import org.json.JSONObject

/** সার্ভারের price-check JSON → ক্লায়েন্ট schema। */
data class PriceCheck(
    val kind: String,
    val state: String,
    val cameraOnly: Boolean,
    val maxPhotos: Int,
    val instructions: List<String>,
    val reason: String?,
    val whatsapp: String? = null,
    val whatsappLink: String? = null,
) {
    companion object {
        /**
         * Missing keys give kind "shop", state "none", cameraOnly true and maxPhotos 3. A missing
         * instructions array becomes an empty list, and each element is read with optString.
         */
        fun from(o: JSONObject): PriceCheck = PriceCheck(
            kind = o.optString("kind", "shop"),
            state = o.optString("state", "none"),
            cameraOnly = o.optBoolean("cameraOnly", true),
            maxPhotos = o.optInt("maxPhotos", 3),
            instructions = o.optJSONArray("instructions")?.let { a ->
                (0 until a.length()).map { a.optString(it) }
            } ?: emptyList(),
            reason = o.str("reason"),
            whatsapp = o.str("whatsapp"),
            whatsappLink = o.str("whatsappLink"),
        )
    }
}
