package com.zalveren.app.ui

import com.zalveren.app.data.Category
import com.zalveren.app.data.Home
import com.zalveren.app.data.Rules

// ── Zawartość pierwszego ekranu ────────────────────────────────────
internal data class HomeData(val home: Home, val categories: List<Category>, val shop: String, val rules: Rules)
