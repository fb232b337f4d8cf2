package com.zalveren.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.zalveren.app.data.Api
import com.zalveren.app.data.ApiError
import com.zalveren.app.data.Product

/** Pas poziomy strony głównej: kolejne strony produktów dociąga [loadMore],
 *  pomijając te, które już są na liście. */
internal class HomeRow(first: List<Product>, more: Boolean) {
    var items by mutableStateOf(first)
    var more by mutableStateOf(more)
    var loading by mutableStateOf(false)

    suspend fun loadMore(sort: String) {
        if (loading) return
        loading = true
        try {
            // Strony po 20 pozycji, numerowane od 1
            val page = items.size / 20 + 1
            val res = try { Api.products(null, "", sort, page) } catch (e: ApiError) { null }
            if (res != null) {
                val (list, hasMore) = res
                val seen = items.map { it.id }.toSet()
                items = items + list.filter { it.id !in seen }
                more = hasMore
            }
        } finally { loading = false }
    }
}
