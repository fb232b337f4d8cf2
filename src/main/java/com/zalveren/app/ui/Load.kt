/*
 * Result of an async load: still loading, ready with a value, or failed with a message.
 */
package com.zalveren.app.ui

sealed interface Load<out T> {
    data object Loading : Load<Nothing>

    data class Ready<T>(
        val value: T,
    ) : Load<T>

    data class Failed(
        val message: String,
    ) : Load<Nothing>
}
