/*
 * Shows a fixed list of three illustrated slides in a horizontal pager, with a row of page dots
 * below it and one button that either advances a page or, on the last page, calls the completion
 * callback. The pager's page count, the dot count and the last-page check all come from the slides
 * list, so adding a slide extends all three together. Page state lives in the remembered pager
 * state; the dots and the button read its currentPage, so they update as the user swipes.
 */
package com.zalveren.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.LocalShipping
import androidx.compose.material.icons.rounded.Storefront
import androidx.compose.material.icons.rounded.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * One pager page: an icon drawn inside a tinted circle, then a headline and body text, all
 * centred.
 */
private data class Slide(
    val icon: ImageVector,
    val title: String,
    val text: String,
)

/**
 * List order is page order; the last entry's page is the one whose button finishes the flow.
 */
private val slides = listOf(
    Slide(Icons.Rounded.Storefront, "পাইকারি দামে কিনুন", "দোকানের মাল কিনুন সরাসরি পাইকারি দামে, ঘরে বসেই।"),
    Slide(Icons.Rounded.LocalShipping, "মাল পৌঁছে যাবে", "অর্ডার দিলেই মাল পৌঁছে যাবে আপনার দোকানে।"),
    Slide(Icons.Rounded.Verified, "অনুমোদিত ক্রেতাদের জন্য", "অ্যাকাউন্ট খুলুন; অনুমোদন পেলেই পাইকারি দাম দেখে অর্ডার করুন।"),
)

/** AuthFlow-এর Intro — স্লাইডের পেজার; শেষ পেজের বোতামে [onDone] */
@Composable
internal fun Onboarding(onDone: () -> Unit) {
    /**
     * The page count is given as a lambda over slides.size, so it always matches the dots and
     * lastIndex used below.
     */
    val pager = rememberPagerState { slides.size }
    /**
     * The button's forward step runs in a coroutine launched from this scope, which is tied to
     * this composable's lifetime.
     */
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding().padding(24.dp)) {
        // weight(1f) gives the pager all height left over after the dots row and the button.
        HorizontalPager(pager, Modifier.weight(1f)) { page ->
            val s = slides[page]
            Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
                Box(Modifier.size(120.dp).background(GreenSoft, CircleShape), contentAlignment = Alignment.Center) {
                    Icon(s.icon, null, Modifier.size(56.dp), tint = Green)
                }
                Spacer(Modifier.height(28.dp))
                Text(s.title, color = Ink, style = MaterialTheme.typography.headlineMedium, textAlign = TextAlign.Center)
                Spacer(Modifier.height(10.dp))
                Text(s.text, color = Muted, textAlign = TextAlign.Center)
            }
        }
        // Page dots; the current page is drawn as a wider pill
        Row(Modifier.fillMaxWidth().padding(vertical = 20.dp), Arrangement.spacedBy(5.dp, Alignment.CenterHorizontally)) {
            repeat(slides.size) { i ->
                Box(
                    Modifier.size(width = if (pager.currentPage == i) 18.dp else 7.dp, height = 7.dp)
                        .clip(CircleShape).background(if (pager.currentPage == i) Green else Line)
                )
            }
        }
        // With three slides, pages 0 and 1 give false and the button shows the first label and
        // steps forward; page 2 gives true, shows the other label and finishes.
        val last = pager.currentPage == slides.lastIndex
        PrimaryButton(if (last) "শুরু করুন" else "পরের", {
            // onDone runs directly; only the page step needs the coroutine.
            if (last) onDone() else scope.launch { nextPage(pager) }
        }, Modifier.fillMaxWidth())
    }
}
