/*
 * Shows a primary button, padded 8dp above, that switches navigation to the home tab.
 */
package com.zalveren.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ShopButton(nav: Nav) {
    PrimaryButton("কেনাকাটা করুন", { nav.tab(Tab.Home) }, Modifier.padding(top = 8.dp))
}
