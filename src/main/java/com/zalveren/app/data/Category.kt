/*
 * Models one category node read from JSON, building nested children of any depth by parsing each
 * child object with the same from call.
 */
package com.zalveren.app.data

import org.json.JSONObject

data class Category(
    val id: Int,
    val name: String,
    val nameBn: String,
    val count: Int,
    val image: String?,
    val children: List<Category> = emptyList(),
) {
    companion object {
        /**
         * Each child is parsed by this same from call.
         */
        fun from(o: JSONObject): Category = Category(
            id = o.optInt("id"),
            name = o.optString("name"),
            nameBn = o.optString("nameBn"),
            count = o.optInt("count"),
            image = o.str("image"),
            children = o.optJSONArray("children").objects().map { from(it) },
        )
    }
}
