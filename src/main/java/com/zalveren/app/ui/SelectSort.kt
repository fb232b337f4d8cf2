/*
 * Click callback that writes its fixed sort key into the shared sort state.
 */
package com.zalveren.app.ui

import androidx.compose.runtime.MutableState

internal class SelectSort(
    private val key: String,
    private val sort: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        sort.value = key
    }
}
