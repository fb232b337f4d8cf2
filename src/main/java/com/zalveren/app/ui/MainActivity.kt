/*
 * The activity draws App edge to edge, and ZalverenRoot picks the whole screen from the session
 * customer: sign-in when there is none, then OTP, then the pending KYC screen until approval, then
 * the shop. Shop keeps a Nav whose top screen feeds an AnimatedContent. Both back handling and the
 * choice of transition read nav.stack, and a floating cart is laid over the screens. MainTabs
 * draws the tab body above a bottom bar whose badge count comes from the cart's items.
 */
package com.zalveren.app.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zalveren.app.data.Api
import com.zalveren.app.data.Cart
import com.zalveren.app.data.Session

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content runs under the system bars, so screens add statusBarsPadding where they need it.
        enableEdgeToEdge()
        setContent { App() }
    }
}

@Composable
fun App() {
    ZalverenTheme { ZalverenRoot() }
}

@Composable
fun ZalverenRoot() {
    // Collection follows the lifecycle and pauses while the activity is stopped.
    val customer by Session.customer.collectAsStateWithLifecycle()
    // Keyed on the id, so Api.me runs once per signed-in customer and not on every change to the
    // customer; runCatching swallows any failure.
    LaunchedEffect(customer?.id) { if (customer != null) runCatching { Api.me() } }
    Box(Modifier.fillMaxSize().background(Bg)) {
        // Order matters: needsOtp is checked before approved, so an unapproved customer who still
        // needs OTP sees OtpScreen.
        when {
            customer == null -> AuthFlow()
            customer!!.needsOtp -> OtpScreen(customer!!)
            !customer!!.approved -> PendingScreen(customer!!)
            else -> Shop()
        }
    }
}

@Composable
private fun Shop() {
    // Nav lives only while Shop stays composed; when the root switches to another screen, its
    // stack is dropped.
    val nav = remember { Nav() }
    val top = nav.top
    // Back steps through in-app navigation, falling back to Home; at the root
    // Home tab it is left to the system.
    val handleBack = !(nav.stack.size <= 1 && top is Screen.Main && top.tab == Tab.Home)
    // Example: with a stack of one at Main(Home) this handler is disabled, so the system handles
    // back; elsewhere, when back() reports nothing popped, the Home tab opens instead.
    BackHandler(handleBack) {
        if (!nav.back()) nav.tab(Tab.Home)
    }
    Box(Modifier.fillMaxSize()) {
    // Transitions compare the outgoing and incoming screens: an outgoing screen still in the stack
    // means a push, otherwise a pop.
    AnimatedContent(
        targetState = top,
        transitionSpec = {
            when {
                // Tab switches cross-fade.
                targetState is Screen.Main && initialState is Screen.Main ->
                    fadeIn() togetherWith fadeOut()
                // Drill-down: new screen slides in from the right.
                initialState in nav.stack ->
                    (slideInHorizontally { it / 3 } + fadeIn()) togetherWith fadeOut()
                // Back: old screen slides out to the right.
                else ->
                    fadeIn() togetherWith (slideOutHorizontally { it / 3 } + fadeOut())
            }
        },
        label = "screen",
    ) { s ->
        Box(Modifier.fillMaxSize().background(Bg)) {
            // Listing, Checkout and OrderDetail get statusBarsPadding here, while the other
            // screens are placed as they are.
            when (s) {
                is Screen.Main -> MainTabs(s.tab, nav)
                is Screen.Listing -> Column(Modifier.statusBarsPadding()) {
                    ProductListScreen(s.category, s.search, s.sort, nav)
                }
                is Screen.Product -> ProductScreen(s.id, nav)
                is Screen.Verify -> VerifyScreen(nav)
                Screen.Checkout -> Column(Modifier.statusBarsPadding()) {
                    CheckoutScreen(nav)
                }
                is Screen.Success -> SuccessScreen(s.orderNo, nav)
                is Screen.OrderDetail -> Column(Modifier.statusBarsPadding()) {
                    OrderDetailScreen(s.order, nav)
                }
            }
        }
    }
    // Floating cart trigger over every screen except checkout, success and
    // the Cart tab.
    val onCheckout = top is Screen.Checkout || top is Screen.Success
    // Example: on Main(Cart), Checkout or Success the button hides, and on Product it shows.
    val showCart = !onCheckout && (top as? Screen.Main)?.tab != Tab.Cart
    // Placed in the outer Box after AnimatedContent, so it sits above every animated screen.
    FloatingCart(visible = showCart, onOpen = { nav.tab(Tab.Cart) }, modifier = Modifier.align(Alignment.CenterEnd))
    }
}

@Composable
private fun MainTabs(tab: Tab, nav: Nav) {
    // Collected here so that the badge recomposes whenever the cart changes.
    val items by Cart.items.collectAsStateWithLifecycle()
    Column(Modifier.fillMaxSize()) {
        // weight(1f) gives the tab body the height left above the bar.
        Box(Modifier.weight(1f)) {
            when (tab) {
                Tab.Home -> HomeScreen(nav)
                // Every tab but Home is wrapped in statusBarsPadding.
                Tab.Categories -> Column(Modifier.statusBarsPadding()) { CategoriesScreen(nav) }
                Tab.Cart -> Column(Modifier.statusBarsPadding()) { CartScreen(nav) }
                Tab.Orders -> Column(Modifier.statusBarsPadding()) { OrdersScreen(nav) }
                Tab.Profile -> Column(Modifier.statusBarsPadding()) { ProfileScreen() }
            }
        }
        NavigationBar(containerColor = Color.White, tonalElevation = 0.dp) {
            // One item per Tab entry in declaration order, each given the total quantity; two
            // lines with qty 2 and 3 give 5.
            Tab.entries.forEach { t ->
                NavigationBarItem(
                    selected = t == tab,
                    onClick = { nav.tab(t) },
                    icon = { TabIcon(t, items.sumOf { it.qty }) },
                    label = { TabLabel(t, tab) },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = Green, selectedTextColor = Green,
                        indicatorColor = GreenSoft, unselectedIconColor = Muted, unselectedTextColor = Muted,
                    ),
                )
            }
        }
    }
}
