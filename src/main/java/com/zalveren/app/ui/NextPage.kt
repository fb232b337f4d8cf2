package com.zalveren.app.ui

import androidx.compose.foundation.pager.PagerState

/** Onboarding — পরের পেজে স্ক্রোল করে */
internal suspend fun nextPage(pager: PagerState) { pager.animateScrollToPage(pager.currentPage + 1) }
