package com.zalveren.app.ui

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Private, so only code in this file can create or read slides.
 */
private data class Slide(
    val icon: ImageVector,
    val title: String,
    val text: String,
)
