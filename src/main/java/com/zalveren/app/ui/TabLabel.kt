/*
 * Shows a tab's label text, bold only when it is the selected tab.
 */
package com.zalveren.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
fun TabLabel(tab: Tab, selected: Tab) {
    Text(
        text = tab.label,
        fontWeight = if (tab == selected) FontWeight.Bold else FontWeight.Normal,
    )
}
