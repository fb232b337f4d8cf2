/*
 * Draws the trailing eye icon of a password field, choosing the icon and its content description
 * from show, which it reads but never changes.
 */
package com.zalveren.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Field-এর trailingIcon — পাসওয়ার্ড দেখানো/লুকানোর আইকন */
@Composable
internal fun PasswordVisibilityIcon(show: MutableState<Boolean>) {
    // Visible text gets the crossed-out eye and hidden text gets the open eye.
    Icon(
        if (show.value) Icons.Rounded.VisibilityOff else Icons.Rounded.Visibility,
        if (show.value) "লুকান" else "দেখান",
        tint = Muted
    )
}
