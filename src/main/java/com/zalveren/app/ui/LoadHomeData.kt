/*
 * Requests home content, categories and config concurrently, waits for all three, and packages
 * them as ready home data; one failure cancels the others.
 */
package com.zalveren.app.ui

import com.zalveren.app.data.Api

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun loadHomeData(): Load.Ready<HomeData> = coroutineScope {
    val home = async { Api.home() }
    val cats = async { Api.categories() }
    val config = async { Api.config() }
    Load.Ready(HomeData(home.await(), cats.await(), config.await().name, config.await().rules))
}
