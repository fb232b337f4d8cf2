/*
 * Drives the price-check screen inside MainActivity: a shop buyer sending camera photos up to a
 * cap, a reseller sending a page link and a gallery image, then the approval or rejection that the
 * server StandIn runs reports back. Each test signs out, clears FileProvider's static cache,
 * creates its customer through StandIn and opens the check from Home's banner. Activity results
 * are faked: answer takes the intent the app started and returns RESULT_OK, after any writes its
 * callback does. StandIn.admin settles the check on the server; going back and reopening shows the
 * new state.
 */
package com.zalveren.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import com.zalveren.app.data.Api
import com.zalveren.app.ui.MainActivity
import java.io.File
import java.io.OutputStream
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The price check (VerifyScreen), from Home's banner through the camera or gallery to the shop's answer. */
@RunWith(RobolectricTestRunner::class)
class VerifyTest {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    @Before fun setUp() {
        runBlocking { Api.logout() }
        // Clears FileProvider's static cache by reflection so this test builds its own path
        // mappings.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as HashMap<*, *>).clear() }
    }

    /**
     * Polls the merged tree for any node with the text.
     */
    private fun wait(t: String) = app.waitUntil(10_000) { app.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty() }
    private fun tap(t: String) = app.onNodeWithText(t).performScrollTo().performClick()
    /**
     * Writes a small 80×60 JPEG to the stream and closes it.
     */
    private fun jpeg(out: OutputStream?) = out!!.use { Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    /** Answers the activity the app just started (camera app or photo picker) with RESULT_OK. */
    private fun answer(data: Intent = Intent(), before: (Intent) -> Unit = {}) = shadowOf(app.activity).getNextStartedActivityForResult().intent
        .also(before).let { shadowOf(app.activity).receiveResult(it, Activity.RESULT_OK, data) }
    /**
     * Scrolls the first lazy list on screen to the text; throws while no item holds it.
     */
    private fun show(t: String) = app.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText(t))

    /** Opens the price check from Home's banner, once Home is up, and waits for [then]. */
    private fun openVerify(then: String = "যা মিলতে হবে") {
        val banner = "পাইকারি দাম দেখতে ভেরিফাই করুন"
        app.waitUntil(10_000) { runCatching { show(banner) }.isSuccess }
        // The banner sits in Home's lazy grid, so the wait retries the scroll until Home has
        // loaded it.
        app.onNodeWithText(banner).performClick(); wait(then)
    }

    private fun back() = app.onNodeWithContentDescription("পিছনে").performClick()

    /** One photo through the phone's camera app: it writes a JPEG into the file the app hands it. */
    private fun shoot() {
        tap("ক্যামেরা দিয়ে দোকানের ছবি তুলুন")
        app.onNodeWithText("ছবি তুলুন").performClick()
        // Writes the JPEG into the URI from EXTRA_OUTPUT before the result comes back, so the app
        // finds the photo.
        answer { jpeg(app.activity.contentResolver.openOutputStream(it.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!)) }
        wait("ছবি রাখুন"); app.onNodeWithText("ছবি রাখুন").performClick()
        wait("যা মিলতে হবে")
    }

    @Test fun shopSendsCameraPhotosUpToTheCapThenSeesPrices() {
        val c = StandIn.customer()
        openVerify()
        // A shop buyer gets a cap of three photos and camera-only capture.
        wait("দোকানের ছবি (সর্বোচ্চ ৩টা)"); wait("গ্যালারি থেকে দেওয়া যাবে না — ক্যামেরা দিয়ে তুলুন।")
        app.onNodeWithText("গ্যালারি থেকে").assertDoesNotExist()
        // Sending stays disabled until there is something to send.
        app.onNodeWithText("যাচাইয়ের জন্য পাঠান").assertIsNotEnabled()
        repeat(3) { shoot() }
        // After three photos the camera entry is gone.
        app.onNodeWithText("ক্যামেরা দিয়ে দোকানের ছবি তুলুন").assertDoesNotExist()
        app.onAllNodesWithContentDescription("সরাবো").onFirst().performClick()
        // Removing one photo brings the camera entry back.
        app.onNodeWithText("ক্যামেরা দিয়ে দোকানের ছবি তুলুন").assertExists()
        tap("যাচাইয়ের জন্য পাঠান")
        wait("যাচাই চলছে ⏳")
        StandIn.admin("price-check", JSONObject().put("phone", c.phone).put("approve", true))
        back()
        // With prices approved, Home's card for the biscuit shows its price of 9.
        wait("যেকোনো প্রোডাক্ট খুঁজুন…"); show("Glucose Biscuit 75g"); wait("৳৯")
        // Reopening the check shows the approved state instead of the form.
        openVerify("আপনি দাম দেখতে পারছেন")
    }

    @Test fun resellerSendsALinkAndAGalleryPhotoAndSeesTheRejection() {
        val c = StandIn.customer(buyerType = "reseller")
        openVerify()
        // A reseller may use the gallery, so the camera-only note is absent.
        app.onNodeWithText("গ্যালারি থেকে দেওয়া যাবে না — ক্যামেরা দিয়ে তুলুন।").assertDoesNotExist()
        app.onNodeWithText("যাচাইয়ের জন্য পাঠান").assertIsNotEnabled()
        app.onNodeWithText("পেজ / অনলাইন দোকানের লিংক").performTextInput("https://facebook.com/rahim.store")
        // A page link alone is enough to enable sending.
        app.onNodeWithText("যাচাইয়ের জন্য পাঠান").assertIsEnabled()
        tap("গ্যালারি থেকে")
        // The gallery answer carries a file URI to a JPEG written in the cache directory.
        answer(Intent().setData(Uri.fromFile(File(app.activity.cacheDir, "page.jpg").apply { jpeg(outputStream()) })))
        // One thumbnail, with its remove button, once the picked image is added.
        app.waitUntil(10_000) { app.onAllNodesWithContentDescription("সরাবো").fetchSemanticsNodes().size == 1 }
        tap("যাচাইয়ের জন্য পাঠান")
        wait("যাচাই চলছে ⏳")
        StandIn.admin("price-check", JSONObject().put("phone", c.phone).put("approve", false).put("reason", "পেজ মেলেনি"))
        // After a rejection, the screen shows the shop's reason and asks for a new submission.
        back(); openVerify("আগের যাচাই হয়নি: পেজ মেলেনি — আবার পাঠান")
    }
}
