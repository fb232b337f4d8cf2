/*
 * Drives MainActivity under Robolectric through categories, search and sort with paging, the
 * product page's variant and tier prices, the cart's minimum-order and stock rules, checkout and
 * hidden-price mode, all against the server that StandIn runs. StandInRule runs first, so the
 * app's API address is set before the compose rule launches the activity. Each test signs out in
 * @Before, then shop() makes a fresh customer through StandIn and waits for the shop's search bar.
 * Some tests fill Cart directly through add() instead of tapping. The helpers see, enabled and
 * cards poll the semantics tree, because the server answers off the test thread.
 */
package com.zalveren.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.zalveren.app.data.Api
import com.zalveren.app.data.Cart
import com.zalveren.app.data.Session
import com.zalveren.app.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Categories, listing and search, product page, cart, checkout: through MainActivity against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class CatalogueTest {
    /**
     * Order 0 makes this the outer rule, so StandIn.start sets the API property before the order-1
     * rule launches MainActivity.
     */
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    /**
     * Starts each test signed out, past the onboarding slides, with the area set to "inside"; one
     * test later switches the area with a tap to compare delivery totals.
     */
    @Before fun signOut() { runBlocking { Api.logout() }; Session.onboarded = true; Session.area = "inside" }

    /**
     * showPrice decides whether StandIn also approves the price check, so prices are shown or
     * hidden; the placeholder text appearing means the shop screen is up.
     */
    private fun shop(showPrice: Boolean = true) { StandIn.customer(showPrice = showPrice); app.waitForText("যেকোনো প্রোডাক্ট খুঁজুন…") }

    /**
     * When several nodes share the label, this clicks the last one in the semantics tree.
     */
    private fun tab(label: String) = app.onAllNodesWithText(label).onLast().performClick()

    /**
     * Writes the quantity straight into Cart without the product page; Cart.set normalises it, as
     * DataRulesTest shows when 13 becomes 18 under minimum 12 and step 6.
     */
    private fun add(id: Int, qty: Int) = runBlocking { Cart.set(Cart.lineFor(Api.product(id).card), qty) }

    /** Waits until [text] can be scrolled into view in one of the screen's lists, and returns it. */
    private fun see(text: String): SemanticsNodeInteraction {
        app.waitUntil(10_000) {
            val lists = app.onAllNodes(hasScrollAction())
            // Tries every scrollable container in turn; performScrollToNode throws when a list has
            // no matching node, runCatching turns that into a miss, and the wait retries until one
            // list holds the text or 10 s pass.
            lists.fetchSemanticsNodes().indices.any { runCatching { lists[it].performScrollToNode(hasText(text)) }.isSuccess }
        }
        // Returns the first match, since the same text may occur more than once.
        return app.onAllNodesWithText(text).onFirst()
    }

    private fun enabled(text: String) = app.waitUntil(10_000) { runCatching { app.onNodeWithText(text).assertIsEnabled() }.isSuccess }

    /** The names on the product cards now composed. */
    private fun cards() = app.onAllNodesWithText("কমপক্ষে", substring = true).fetchSemanticsNodes()
        .map { n -> n.config[SemanticsProperties.Text].first { it.text != "স্টকে নেই" }.text }.toSet()

    /**
     * Clicking the placeholder opens the search field; an empty q leaves the query blank, which
     * the sort test uses to list every product.
     */
    private fun search(q: String = "") {
        app.onNodeWithText("যেকোনো প্রোডাক্ট খুঁজুন…").performClick()
        if (q.isNotEmpty()) app.onNode(hasSetTextAction()).performTextInput(q)
    }

    /** Searches the name without its last word (the field holds no exact match), then opens the card. */
    private fun open(name: String) { search(name.substringBeforeLast(" ")); see(name).performClick(); app.waitForText("কার্টে যোগ করুন") }

    @Test fun aCategoryGroupListsItsProductsAndAChipNarrowsToOneSubCategory() {
        shop(showPrice = false)
        tab("ক্যাটাগরি")
        app.waitForText("সব ক্যাটাগরি")
        see("সব প্রোডাক্ট দেখুন (১১টি) →").performClick()
        app.waitForText("Grocery")
        val spices = setOf("Turmeric Powder 200g", "Chili Powder 200g", "Cumin Seeds 100g")
        app.waitUntil(10_000) { cards().isNotEmpty() }
        // At least one card lies outside the three spices, so the unfiltered group is wider than
        // the sub-category.
        assertTrue(!spices.containsAll(cards()))
        see("Spices").performClick()
        // After the chip, containsAll means no card outside the spice set is composed; isNotEmpty
        // stops an empty list from passing.
        app.waitUntil(10_000) { cards().isNotEmpty() && spices.containsAll(cards()) }
    }

    @Test fun searchListsOnlyMatchingProductsAndSaysWhenNoneMatch() {
        shop(showPrice = false)
        search("noodle")
        // Exact set equality: both noodle products match and nothing else does.
        app.waitUntil(10_000) { cards() == setOf("Instant Noodles 8-Pack", "Cup Noodles 40g") }
        // Replacing the query, not appending to it, leaves a string that matches no product, so
        // the list must switch to its empty message.
        app.onNode(hasSetTextAction()).performTextReplacement("zzz")
        app.waitForText("কোনো প্রোডাক্ট পাওয়া যায়নি")
    }

    @Test fun sortNewestFirstAndTheNextPageLoadsAtTheEnd() {
        shop(showPrice = false)
        search()
        app.onNodeWithText("নতুন").performClick()
        // Waits for the re-sorted list to compose, with Cup Noodles among its cards.
        app.waitUntil(10_000) { "Cup Noodles 40g" in cards() }
        // 26 products: ids 26..7 on page one, the spinner after them fetches 6..1.
        app.onAllNodes(hasScrollToIndexAction()).onLast().performScrollToIndex(20)
        // Mustard Oil and Miniket Rice are only on the second page, so finding them shows that
        // reaching the end loaded the next page.
        app.waitForText("Mustard Oil 500ml")
        see("Miniket Rice 25kg")
    }

    @Test fun productPriceFollowsTheVariantAndTheTierOfTheQuantityInTheCart() {
        shop()
        open("Bath Soap 100g")
        see("৳৪৮"); see("৳৫৫")
        // The product has variants and none is chosen yet, so adding is refused.
        app.onNodeWithText("কার্টে যোগ করুন").assertIsNotEnabled()
        see("চন্দন").performClick() // out of stock: cannot be picked
        app.onNodeWithText("কার্টে যোগ করুন").assertIsNotEnabled()
        see("গোলাপ").performClick()
        // Picking the rose variant switches the shown price to that variant's 50.
        see("৳৫০")
        app.onNodeWithText("কার্টে যোগ করুন").performClick()
        // Adding puts in the minimum, shown as one dozen of 12 pieces.
        app.waitForText("১ ডজন (১২ পিস)")
        // Each + adds one step of 12: four taps take 12 to 60, five dozen, and the price stays at
        // 50.
        repeat(4) { app.onNodeWithText("+").performClick() }
        app.waitForText("৫ ডজন (৬০ পিস)"); see("৳৫০")
        app.onNodeWithText("+").performClick()
        // One more step reaches 72, which falls in a tier priced 46, so the unit price follows the
        // cart quantity as well as the variant.
        see("৳৪৬")
        // 12 + 5 × 12 = 72, held under product 17 and variant 172.
        assertEquals(72, Cart.qtyOf(17, 172))
    }

    @Test fun cartStepsLinesQuotesTheMinimumAndEmpties() {
        shop()
        add(1, 1)
        tab("কার্ট")
        // One unit gives a subtotal 250 below the 2,000 minimum, so checkout stays disabled.
        see("সর্বনিম্ন অর্ডার ৳২,০০০ — আরও ৳২৫০-এর পণ্য যোগ করুন")
        // Hint for the next tier: four more pieces bring the price to 1,720 each.
        see("আরো ৪ পিস নিলে ৳১,৭২০ করে")
        app.onNodeWithText("চেকআউট করুন").assertIsNotEnabled()
        see("+").performClick()
        // Two units give a 3,500 subtotal (the figure ShopTest's floating cart shows); the 3,560
        // total is that plus 60, the inside-Dhaka delivery implied by the next test.
        see("৳৩,৫৬০")
        // Polls, because the new quote arrives after the tap.
        enabled("চেকআউট করুন")
        see("মুছুন").performClick()
        app.waitForText("কার্ট খালি")
    }

    @Test fun anOutOfStockLineBlocksCheckoutAndOutsideDhakaCostsMoreDelivery() {
        shop()
        // Product 6 is out of stock; two rice units clear the minimum, so once the oil line is
        // removed nothing else blocks checkout.
        add(6, 12); add(1, 2)
        tab("কার্ট")
        see("Mustard Oil 500ml: স্টকে নেই")
        app.onNodeWithText("চেকআউট করুন").assertIsNotEnabled()
        see("Mustard Oil 500ml")
        // The first remove button belongs to the first line added, the oil.
        app.onAllNodesWithText("মুছুন").onFirst().performScrollTo().performClick()
        enabled("চেকআউট করুন")
        see("৳৩,৫৬০")
        see("ঢাকার বাইরে").performClick()
        // Outside Dhaka, delivery is 120, so the total is 3,500 + 120 = 3,620.
        see("৳১২০"); see("৳৩,৬২০")
    }

    @Test fun checkoutPlacesTheOrderAndItShowsInOrders() {
        shop()
        add(1, 2)
        tab("কার্ট")
        enabled("চেকআউট করুন")
        app.onNodeWithText("চেকআউট করুন").performClick()
        app.waitForText("৳৩,৫৬০")
        // Clearing the prefilled address leaves the form incomplete, so confirming must show the
        // name, phone and address message.
        app.onNodeWithText("ডেলিভারির ঠিকানা").performTextClearance()
        app.onNodeWithText("অর্ডার কনফার্ম করুন").performClick()
        app.waitForText("নাম, ফোন নম্বর ও ঠিকানা দিন")
        app.onNodeWithText("ডেলিভারির ঠিকানা").performTextInput("Mirpur 1, Dhaka")
        app.onNodeWithText("অর্ডার কনফার্ম করুন").performClick()
        app.waitForText("অর্ডার হয়েছে!")
        // Reads the order number from the text that starts with the order-number label, stopping
        // at a line break if the text has one.
        val no = app.texts().first { it.startsWith("অর্ডার নম্বর ") }.substringAfter("অর্ডার নম্বর ").substringBefore("\n")
        // A placed order empties the cart.
        assertTrue(Cart.items.value.isEmpty())
        app.onNodeWithText("আমার অর্ডার দেখুন").performClick()
        app.waitForText(no)
    }

    @Test fun hiddenPricesShowTheVerifyButtonAndTheCartNoteAndStillOrder() {
        shop(showPrice = false)
        open("Miniket Rice 25kg")
        see("দাম দেখতে ভেরিফাই করুন")
        // No text starting with ৳ means the product page shows no price at all.
        assertTrue(app.texts().none { it.startsWith("৳") })
        app.onNodeWithText("কার্টে যোগ করুন").performClick()
        app.onNodeWithText("১টি").performClick() // the floating mini-cart
        see("ভেরিফাই হলে এখানে দাম ও মোট দেখবেন")
        assertTrue(app.texts().none { it.startsWith("৳") })
        // Checkout stays allowed without prices, so a buyer with hidden prices can still order.
        enabled("চেকআউট করুন")
    }
}
