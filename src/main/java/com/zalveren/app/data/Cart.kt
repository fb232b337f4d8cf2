/*
 * Keeps the cart as a StateFlow of CartItem lines and mirrors each change into SharedPreferences
 * as one JSON array. Call init before changing the cart, or save updates only the flow. Quantity
 * changes go through set; up and down first work out a new quantity from the current one with
 * QtyRules.
 */
package com.zalveren.app.data

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONArray

// Persists the whole cart as one JSON array in SharedPreferences.
object Cart {
    private val _items = MutableStateFlow<List<CartItem>>(emptyList())
    val items: StateFlow<List<CartItem>> = _items

    private lateinit var prefs: SharedPreferences
    fun init(context: Context) {
        // Later init calls return here, so they never reload storage over items already in memory.
        if (::prefs.isInitialized) return
        prefs = context.getSharedPreferences("zalveren_cart", Context.MODE_PRIVATE)
        // Unreadable stored JSON gives an empty cart rather than an exception.
        _items.value = runCatching {
            val arr = JSONArray(prefs.getString("items", "[]"))
            (0 until arr.length()).map { CartItem.from(arr.getJSONObject(it)) }
        }.getOrDefault(emptyList())
    }

    private fun save(list: List<CartItem>) {
        _items.value = list
        if (::prefs.isInitialized) {
            prefs.edit().putString("items", JSONArray().apply { list.forEach { put(it.toJson()) } }.toString()).apply()
        }
    }

    /**
     * A null variantId matches only lines without a variant; a missing line gives 0.
     */
    fun qtyOf(productId: Int, variantId: Int? = null): Int =
        _items.value.firstOrNull { it.productId == productId && it.variantId == variantId }?.qty ?: 0

    /** Set an exact quantity, normalized by QtyRules; 0 removes the line. */
    fun set(item: CartItem, qty: Int) {
        val q = QtyRules.normalize(qty, item.min, item.step)
        val list = _items.value
        // A line with the same key is changed in place, keeping its position; a new key is
        // appended at the end.
        val next = if (q == 0) list.filterNot { it.key == item.key }
        else if (list.any { it.key == item.key }) list.map { if (it.key == item.key) it.copy(qty = q) else it }
        else list + item.copy(qty = q)
        save(next)
    }

    fun up(item: CartItem) = set(item, QtyRules.up(qtyOf(item.productId, item.variantId), item.min, item.step))
    fun down(item: CartItem) = set(item, QtyRules.down(qtyOf(item.productId, item.variantId), item.min, item.step))
    fun remove(item: CartItem) = save(_items.value.filterNot { it.key == item.key })

    fun clear() = save(emptyList())

    /**
     * The line starts at qty 0; pass it to set or up to add it.
     */
    fun lineFor(p: Product, variant: Variant? = null) = CartItem(
        productId = p.id,
        variantId = variant?.id,
        variantLabel = variant?.label,
        name = p.name,
        image = p.image,
        qty = 0,
        min = p.minQty,
        step = p.step,
        packUnit = p.packUnit,
        packSize = p.packSize,
    )
}
