/*
 * Picks a rounded Material icon for each tab and, on the cart tab only, wraps it in a badge
 * showing the item count formatted by Fmt.bn; the tab label doubles as the icon's content
 * description.
 */
package com.zalveren.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.GridView
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.ReceiptLong
import androidx.compose.material.icons.rounded.ShoppingCart
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.zalveren.app.data.Fmt

/** Bottom-nav icon, with a cart count badge. */
@Composable
fun TabIcon(tab: Tab, cartSize: Int) {
    // The when is exhaustive over Tab, so adding a tab fails to compile until it is given an icon.
    val icon = when (tab) {
        Tab.Home -> Icons.Rounded.Home
        Tab.Categories -> Icons.Rounded.GridView
        Tab.Cart -> Icons.Rounded.ShoppingCart
        Tab.Orders -> Icons.Rounded.ReceiptLong
        Tab.Profile -> Icons.Rounded.Person
    }
    // A count of zero or less shows no badge, as do all other tabs.
    if (tab == Tab.Cart && cartSize > 0) {
        BadgedBox(
            badge = {
                Badge(containerColor = Gold, contentColor = Ink) {
                    Text(Fmt.bn(cartSize))
                }
            },
        ) { Icon(icon, contentDescription = tab.label) }
    } else {
        Icon(icon, contentDescription = tab.label)
    }
}
