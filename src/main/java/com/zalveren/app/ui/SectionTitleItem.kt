/*
 * Heads a home section; its see-all action opens a listing with no category, sorted by that
 * section's sort.
 */
package com.zalveren.app.ui

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.zalveren.app.data.HomeSection

@Composable
internal fun LazyGridItemScope.SectionTitleItem(sec: HomeSection, nav: Nav) {
    SectionTitle(sec.title, "সব", onSeeAll = { nav.go(Screen.Listing(null, sort = sec.sort)) })
}
