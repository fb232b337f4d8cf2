/*
 * Shows the home screen: it loads HomeData once and again on each retry, then lays everything out
 * in one two-column lazy grid. Full-width items (hero, categories, an optional reorder card, then
 * a price-rules or verify banner) come first, followed by each non-empty section's title, product
 * cells and optional "more" button. The reload counter drives the loading effect, and the customer
 * state is read here to pick a banner and also handed down so items can read it themselves. The
 * composables below draw the individual blocks.
 */
package com.zalveren.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.LocalOffer
import androidx.compose.material.icons.rounded.LockOpen
import androidx.compose.material.icons.rounded.Replay
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zalveren.app.data.ApiError
import com.zalveren.app.data.Category
import com.zalveren.app.data.Fmt
import com.zalveren.app.data.HomeSection
import com.zalveren.app.data.Order
import com.zalveren.app.data.Rules
import com.zalveren.app.data.Session
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** Product cells of one section: even cells pad the left edge, odd cells the right edge. */
private fun LazyGridScope.productRows(row: HomeRow, key: String, nav: Nav) {
    // Keys are the section prefix plus the product id, so the same product shown in two sections
    // (for example "popular:" and "new:") still gets distinct grid keys.
    val list = row.items
    items(list.size, key = { key + list[it].id }) { i ->
        val p = list[i]
        // The padding assumes two columns and a fresh row at cell 0, which holds because every
        // preceding item spans both columns. For example, i = 3 is odd, so it is a right-hand cell
        // and gets 20dp on its end edge only.
        ProductCard(p, { nav.go(Screen.Product(p.id)) }, Modifier.padding(start = if (i % 2 == 0) 20.dp else 0.dp, end = if (i % 2 == 0) 0.dp else 20.dp))
    }
}

/** A section's "আরো দেখুন" button; taps are ignored while loading. */
@Composable
internal fun MoreButton(loading: Boolean, onClick: () -> Unit) {
    // While loading, both the label and the click change, and the click lambda does nothing.
    GhostButton(if (loading) "লোড হচ্ছে…" else "আরো দেখুন", { if (!loading) onClick() }, Modifier.fillMaxWidth().padding(horizontal = 20.dp))
}

@Composable
fun HomeScreen(nav: Nav) {
    // Starts as Loading so the first frame shows the loading state before the effect runs.
    var state by remember { mutableStateOf<Load<HomeData>>(Load.Loading) }
    // Incrementing this counter restarts the LaunchedEffect below; it is the only way a retry
    // reloads.
    var reload by remember { mutableStateOf(0) }
    // Setting Loading first makes a retry show the loading state again instead of the old failure.
    // An ApiError becomes Failed with its message, or a fallback text when the message is null.
    LaunchedEffect(reload) { state = Load.Loading; state = try { coroutineScope { loadHomeData() } } catch (e: ApiError) { Load.Failed(e.message ?: "লোড হয়নি") } }
    // The State object itself is passed to several items so they can read the customer on their
    // own.
    val customerState = Session.customer.collectAsStateWithLifecycle()
    val customer by customerState
    val scope = rememberCoroutineScope()
    // Loadable renders the content only with loaded data, and its retry action bumps the reload
    // counter.
    Loadable(state, { reload++ }) { d ->
        // Server-provided sections; when absent, fall back to popular/new.
        val sections = remember(d) {
            // A null sections list falls back to exactly two built-in sections, keyed "popular"
            // and "new".
            d.home.sections ?: listOf(
                HomeSection("popular", "বেশি বিক্রিত", "popular", d.home.popular, d.home.popularMore),
                HomeSection("new", "নতুন এসেছে", "new", d.home.newArrivals, d.home.newMore)
            )
        }
        // One row per section: its items and whether more can be loaded.
        val rows = remember(d) { sections.map { HomeRow(it.items, it.more) } }
        // Fixed(2) must stay in step with productRows, whose edge padding is computed for two
        // columns.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            contentPadding = PaddingValues(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item(span = { GridItemSpan(2) }) { HeroItem(d, nav, customerState) }
            item(span = { GridItemSpan(2) }) { CategoriesItem(nav, d) }
            // The reorder card is added only when the home data carries a reorder order.
            d.home.reorder?.let { o -> item(span = { GridItemSpan(2) }) { ReorderCardItem(o, nav) } }

            // Prices show only when showPrice is exactly true. A missing customer (null) or false
            // gets the verify banner instead.
            if (customer?.showPrice == true) { item(span = { GridItemSpan(2) }) { RulesBannerItem(d, customerState) } }
            else { item(span = { GridItemSpan(2) }) { with(VerifyBannerItem(nav, customerState)) { Item() } } }

            // Each non-empty section: header, 2-col product grid and its own "more" button.
            sections.forEachIndexed { idx, sec ->
                val row = rows[idx]
                // A section with no items adds nothing at all: no title, no cells and no "more"
                // button.
                if (row.items.isNotEmpty()) {
                    item(span = { GridItemSpan(2) }) { SectionTitleItem(sec, nav) }
                    // The key prefix ends in ":" so that, for example, section "popular" with
                    // product 12 yields "popular:12".
                    productRows(row, sec.key + ":", nav)
                    // Each row has its own loading flag, so one section's load doesn't block the
                    // others. The screen-level scope keeps a load running if the button scrolls
                    // out of composition.
                    if (row.more) item(span = { GridItemSpan(2) }) { MoreButtonItem(row, scope, sec) }
                }
            }
        }
    }
}

/**
 * Draws the gradient header with a greeting, a one-line title ellipsized on overflow, a pill, the
 * kind label and a search field that is only a tap target calling onSearch.
 */
@Composable internal fun Hero(kind: String, title: String, pill: String, onSearch: () -> Unit) {
    // The background is applied before statusBarsPadding, so the gradient extends behind the
    // status bar while the content sits below it.
    Column(Modifier.fillMaxWidth().background(HeroBrush, RoundedCornerShape(bottomStart = 28.dp, bottomEnd = 28.dp)).statusBarsPadding().padding(20.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) { Text("আসসালামু আলাইকুম", color = Color.White.copy(.8f), fontSize = 13.sp); Text(title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis) }
            Pill(pill, Color.White.copy(.18f), Color.White)
        }
        Spacer(Modifier.height(4.dp)); Text("$kind · পাইকারি", color = Gold, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(16.dp))
        // Clipping before background and clickable keeps both the fill and the ripple inside the
        // rounded shape.
        Row(Modifier.fillMaxWidth().height(52.dp).clip(RoundedCornerShape(16.dp)).background(Color.White).clickable(onClick = onSearch).padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Rounded.Search, null, tint = Muted); Spacer(Modifier.width(10.dp)); Text("যেকোনো প্রোডাক্ট খুঁজুন…", color = Muted)
        }
    }
}

/**
 * Horizontal strip of category tiles keyed by category id; tapping a tile passes that category to
 * onOpen.
 */
@Composable
fun CategoryStrip(cats: List<Category>, onOpen: (Category) -> Unit) {
    LazyRow(contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
        items(cats.size, key = { cats[it].id }) { i ->
            val c = cats[i]
            Column(Modifier.width(78.dp).clickable { onOpen(c) }, horizontalAlignment = Alignment.CenterHorizontally) {
                CategoryThumb(c, Modifier.size(62.dp).clip(RoundedCornerShape(18.dp)).border(1.dp, Line, RoundedCornerShape(18.dp)))
                Spacer(Modifier.height(6.dp))
                // An empty nameBn falls back to name, and long names wrap to two lines before
                // ellipsizing.
                Text(c.nameBn.ifEmpty { c.name }, color = Ink, fontSize = 11.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/**
 * Card offering to add a past order's items again; the adding state lives here and is handed to
 * reorderAddToCart so that function can clear it.
 */
@Composable internal fun ReorderCard(o: Order, onGoCart: () -> Unit) {
    val adding = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    Surface(Modifier.padding(horizontal = 20.dp).fillMaxWidth(), shape = cardShape, color = GoldSoft) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(48.dp).background(Gold, CircleShape), contentAlignment = Alignment.Center) { Icon(Icons.Rounded.Replay, null, tint = Ink) }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text("আগের অর্ডার আবার দিন", fontWeight = FontWeight.Bold)
                // The subtitle joins the order number and item count, appending the total only
                // when it is non-null, e.g. "A12 · ৩টি প্রোডাক্ট · <formatted total>".
                Text("${o.orderNo} · ${Fmt.bn(o.items.size)}টি প্রোডাক্ট" + (o.total?.let { " · ${Fmt.tk(it)}" } ?: ""), color = Muted, fontSize = 12.sp)
            }
            // The adding flag blocks repeat taps. It is cleared only when reorderAddToCart has
            // tried every line.
            Surface(onClick = { if (!adding.value) { adding.value = true; scope.launch { reorderAddToCart(o, onGoCart, adding) } } }, shape = RoundedCornerShape(50), color = Ink) {
                ReorderCardLabel(adding)
            }
        }
    }
}

/**
 * Green banner stating the minimum order for the customer's kind and the free-delivery threshold.
 */
@Composable internal fun RulesBanner(rules: Rules, kind: String) {
    // "shop" and "reseller" take their own minimum, and any other kind takes the smaller of the
    // two. For example, shop 5000 and reseller 3000 with an unknown kind gives 3000.
    val min = if (kind == "shop") rules.minOrderShop else if (kind == "reseller") rules.minOrderReseller else minOf(rules.minOrderShop, rules.minOrderReseller)
    Row(Modifier.padding(horizontal = 20.dp).fillMaxWidth().clip(cardShape).background(GreenSoft).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Rounded.LocalOffer, null, Modifier.size(28.dp), tint = Green); Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text("যত বেশি নেবেন, তত কম দাম", color = GreenDeep, fontWeight = FontWeight.Bold)
            // Each part is added only when its amount is above zero, and the separator only when
            // the first part was added. If both are zero the line is empty.
            Text(buildString {
                if (min > 0) append("সর্বনিম্ন অর্ডার ${Fmt.tk(min)}")
                if (rules.freeDeliveryAbove > 0) { if (isNotEmpty()) append(" · "); append("${Fmt.tk(rules.freeDeliveryAbove)}+ এ ডেলিভারি ফ্রি") }
            }, color = GreenDeep.copy(.8f), fontSize = 12.sp, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Whole-row tap target prompting verification; the subtitle asks resellers for a page link and
 * every other kind for a shop photo.
 */
@Composable internal fun VerifyBanner(kind: String, onClick: () -> Unit) {
    Row(Modifier.padding(horizontal = 20.dp).fillMaxWidth().clip(cardShape).background(GoldSoft).clickable(onClick = onClick).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Rounded.LockOpen, null, Modifier.size(28.dp), tint = Color(0xFF9A6200)); Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) { Text("পাইকারি দাম দেখতে ভেরিফাই করুন", color = Ink, fontWeight = FontWeight.Bold); Text(if (kind == "reseller") "আপনার পেজের লিংক দিন — আমরা মিলিয়ে দাম খুলে দেবো" else "দোকানের একটা ছবি তুলুন — আমরা মিলিয়ে দাম খুলে দেবো", color = Muted, fontSize = 13.sp) }
        Text("শুরু ›", color = Green, fontWeight = FontWeight.Bold)
    }
}
