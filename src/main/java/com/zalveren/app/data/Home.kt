package com.zalveren.app.data

import org.json.JSONObject

/** The data the Home page shows: top-selling items, the latest arrivals, and the last order
 *  (with lines) for reordering. */
data class Home(
    val popular: List<Product>,
    val newArrivals: List<Product>,
    val reorder: Order?,
    /** true when more items exist than the ones sent. */
    val popularMore: Boolean = false,
    val newMore: Boolean = false,
    /** Server-sent sections; null when the server doesn't send them. */
    val sections: List<HomeSection>? = null,
) {
    companion object {
        fun from(o: JSONObject): Home {
            // Both lists are read even when the keys are absent, because objects() takes a
            // nullable array.
            val popular = o.optJSONArray("popular").objects().map(Product::from)
            val news = o.optJSONArray("newArrivals").objects().map(Product::from)
            val last = o.optJSONObject("reorder")?.let { r ->
                val items = r.optJSONArray("items").objects().map { ln ->
                    OrderItem(ln.optInt("productId"), ln.optString("name"),
                        ln.optInt("qty"), null, ln.str("image"), null)
                }
                // The reorder payload carries no id, status or prices, so those fields are blank
                // or null, and lines have no unit price.
                Order("", r.optString("orderNo"), "", r.dblOrNull("total"),
                    null, r.optString("createdAt"), items)
            }
            // A missing "sections" key stays null, which differs from an empty array; a section
            // without "sort" counts as "popular".
            val sections = o.optJSONArray("sections")?.objects()?.map { s ->
                HomeSection(s.optString("key"), s.optString("title"), s.optString("sort", "popular"),
                    s.optJSONArray("items").objects().map(Product::from), s.optBoolean("more"))
            }
            // A missing "popularMore" or "newMore" flag reads as false.
            return Home(popular, news, last, o.optBoolean("popularMore"),
                o.optBoolean("newMore"), sections)
        }
    }
}
