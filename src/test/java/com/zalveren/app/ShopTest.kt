/*
 * Drives MainActivity's shell: the root that follows the session, Home's sections with paging and
 * reorder, the Orders list and detail, and the Profile actions, against the server that StandIn
 * runs. StandInRule runs before the compose rule, so the app's API address is set before launch.
 * @Before signs out; each test then creates its customer through StandIn or Api, and the root
 * moves to the matching screen. orderedCustomer places an order through Api so Home and Orders
 * have history to show.
 */
package com.zalveren.app

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.zalveren.app.data.Api
import com.zalveren.app.data.Cart
import com.zalveren.app.data.Session
import com.zalveren.app.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The shell, Home, Orders and Profile, driven through MainActivity against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ShopTest {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    /**
     * Signed out and past the slides, so each test starts at sign-in.
     */
    @Before fun signOut() { runBlocking { Api.logout() }; Session.onboarded = true }

    /**
     * Polls the merged tree for any node with the text.
     */
    private fun wait(t: String) = app.waitUntil(10_000) { app.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Scrolls the node into view before the click.
     */
    private fun tap(t: String) = app.onNodeWithText(t).performScrollTo().performClick()
    /** Scrolls Home's (or the list's) lazy grid to the item with [t]; it fails while no such item exists. */
    private fun show(t: String) = app.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText(t))
    private val HOME = "যেকোনো প্রোডাক্ট খুঁজুন…" // the hero's search bar: the shop is up
    /**
     * Cart lines as (productId, qty) pairs, for comparison.
     */
    private fun cart() = Cart.items.value.map { it.productId to it.qty }

    /** An approved shop buyer who sees prices, with one past order: rice x2 and a soap variant (not re-added: it has variants). */
    private fun orderedCustomer(): String = runBlocking {
        val c = StandIn.customer(showPrice = true)
        val soap = Api.product(17)
        // Builds the lines with copy to set their quantities and places the order through Api
        // without touching Cart; placeOrder's result, the order number, is returned.
        Api.placeOrder(listOf(Cart.lineFor(Api.product(1).card).copy(qty = 2), Cart.lineFor(soap.card, soap.variants[0]).copy(qty = 12)),
            "inside", c.name, c.phone, "Mirpur 10, Dhaka", "")
    }

    /** ZalverenRoot: needs OTP -> OtpScreen, not approved -> PendingScreen, approved -> the shop, signed out -> sign-in. */
    @Test fun rootFollowsTheSession() {
        val phone = StandIn.newPhone()
        // Signing up through Api, not the form, still moves the screen to OTP.
        runBlocking { Api.signup("Rahim", phone, "secret1", "shop", "Rahim Store", "Mirpur 10, Dhaka") }
        wait("মোবাইল নম্বর যাচাই")
        runBlocking { Api.otpVerify(StandIn.otp(phone)) }
        wait("অনুমোদনের অপেক্ষায়")
        StandIn.admin("approve", JSONObject().put("phone", phone))
        // The server's approval reaches the app only after this re-check tap.
        tap("অবস্থা আবার দেখুন")
        wait(HOME)
        runBlocking { Api.logout() }
        wait("লগইন করুন")
    }

    @Test fun homeShowsSectionsPagesMoreAndReorders() {
        val no = orderedCustomer()
        wait(HOME)
        listOf("বেশি বিক্রিত", "সর্বনিম্ন অর্ডার ৳২,০০০ · ৳১০,০০০+ এ ডেলিভারি ফ্রি", "নতুন এসেছে").forEach { show(it) }
        repeat(2) { // "more" for popular: page 1 (ranks 7-20), then page 2 (the last ones)
            show("আরো দেখুন"); app.onAllNodesWithText("আরো দেখুন").onFirst().performClick()
            // show throws until the page just loaded holds the product, so the wait retries it.
            app.waitUntil(10_000) { runCatching { show(if (it == 0) "Black Tea 400g" else "Green Tea 25 Bags") }.isSuccess }
        }
        // The reorder card: order number, 2 products, total 4,136.
        show("$no · ২টি প্রোডাক্ট · ৳৪,১৩৬")
        app.onNodeWithText("কার্টে দিন").performClick()
        wait("আমার কার্ট")
        // Only rice comes back into the cart; the soap line has variants and is not re-added.
        assertEquals(listOf(1 to 2), cart())
        app.onNodeWithText("হোম").performClick() // off the Cart tab the floating cart shows the line count and the quoted subtotal
        wait("১টি"); wait("৳৩,৫০০")
    }

    @Test fun noOrdersLeadBackToTheShop() {
        StandIn.customer()
        wait(HOME)
        app.onNodeWithText("অর্ডার").performClick()
        wait("এখনো কোনো অর্ডার নেই")
        app.onNodeWithText("শপে যান").performClick()
        wait(HOME)
    }

    @Test fun orderOpensItsDetailAndOrdersAgain() {
        val no = orderedCustomer()
        wait(HOME)
        app.onNodeWithText("অর্ডার").performClick()
        wait(no); tap(no)
        // The detail shows the total and the soap line: 12 pieces at 48, with its variant label.
        wait("৳৪,১৩৬"); wait("১২ পিস × ৳৪৮ · লেবু")
        tap("এই অর্ডার আবার দিন")
        wait("আমার কার্ট")
        // Ordering again follows the same rule as Home: only the rice line.
        assertEquals(listOf(1 to 2), cart())
    }

    @Test fun profileShowsTheCustomerAndLogsOut() {
        val c = StandIn.customer()
        wait(HOME)
        app.onNodeWithText("প্রোফাইল").performClick()
        // Shows the customer's phone, shop name, address and buyer label, plus the shop's own
        // number.
        listOf(c.phone, "Rahim Store", "Mirpur 10, Dhaka", "অনুমোদিত দোকানদার", "01700000001").forEach { wait(it) }
        tap("দোকানে ফোন করুন")
        // The call button starts an activity with a tel: URI, which Robolectric records without
        // dialling.
        assertEquals("tel:01700000001", shadowOf(app.activity).nextStartedActivity.data.toString())
        tap("লগআউট")
        wait("লগইন করুন")
    }

    @Test fun deleteAccountNeedsTheRightPassword() {
        StandIn.customer()
        wait(HOME)
        app.onNodeWithText("প্রোফাইল").performClick()
        tap("অ্যাকাউন্ট মুছে ফেলুন")
        app.onNodeWithText("পাসওয়ার্ড দিন").performTextInput("wrong1")
        app.onNodeWithText("মুছে ফেলুন").performClick()
        // A wrong password gives the server's mismatch message and the account stays.
        wait("ফোন নম্বর বা পাসওয়ার্ড মেলেনি")
        app.onNodeWithText("পাসওয়ার্ড দিন").performTextReplacement("secret1")
        app.onNodeWithText("মুছে ফেলুন").performClick()
        // With the right password the account goes and the root returns to sign-in.
        wait("লগইন করুন")
    }
}
