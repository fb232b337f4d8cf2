/*
 * Drives MainActivity through the onboarding slides, login, signup, OTP, and the wait for approval
 * with its KYC photo steps, against the server that StandIn runs. The outer RuleChain starts
 * StandIn, signs out, marks onboarding done and empties FileProvider's static cache, all before
 * the compose rule launches the activity. The camera is simulated: shoot takes the capture intent
 * the app started, writes a JPEG to the URI the app supplied, and returns RESULT_OK. OTP codes
 * come from the log that StandIn captures.
 */
package com.zalveren.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import com.zalveren.app.data.Api
import com.zalveren.app.data.Session
import com.zalveren.app.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 2-6 from MainActivity: onboarding, log in, sign up, OTP, and the wait for approval with its KYC. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    // Every test starts signed out and past the slides, set before the activity starts.
    @get:Rule(order = 0) val standIn: RuleChain = RuleChain.outerRule(StandInRule()).around(object : ExternalResource() {
        override fun before() {
            runBlocking { Api.logout() }
            Session.onboarded = true
            // Empties FileProvider's static cache by reflection, so path mappings made in an
            // earlier test are not reused in this one.
            FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as HashMap<*, *>).clear() }
        }
    })
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    private fun tap(text: String, scroll: Boolean = true) {
        // Waits for the text first, because the screen may still be loading.
        app.waitForText(text)
        // Pass scroll = false for buttons that are clicked without scrolling, such as those on the
        // slides and camera screens.
        app.onNodeWithText(text).apply { if (scroll) performScrollTo() }.performClick()
    }

    private fun type(label: String, text: String) = app.onNodeWithText(label).performScrollTo().performTextInput(text)

    /** The camera app's answer: a w×h JPEG in the file the app asked for, then the photo kept. */
    private fun shoot(w: Int, h: Int, keep: String = "ছবি রাখুন") {
        tap("ছবি তুলুন", false)
        val a = shadowOf(app.activity)
        // The app started the camera for a result; its intent carries the target file's URI in
        // EXTRA_OUTPUT.
        val i = a.nextStartedActivityForResult.intent
        app.activity.contentResolver.openOutputStream(i.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!)!!
            .use { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // An empty result Intent is enough: the photo is already in the file the app named.
        a.receiveResult(i, Activity.RESULT_OK, Intent())
        tap(keep, false)
    }

    @Test fun onboardingShowsTheSlidesOnceThenLaterStartsAtLogin() {
        // Closes the rule's own activity, so the fresh launch below reads onboarded as false.
        app.activityRule.scenario.close()
        Session.onboarded = false
        ActivityScenario.launch(MainActivity::class.java).use {
            app.waitForText("পাইকারি দামে কিনুন"); tap("পরের", false)
            app.waitForText("মাল পৌঁছে যাবে"); tap("পরের", false)
            app.waitForText("অনুমোদিত ক্রেতাদের জন্য"); tap("শুরু করুন", false)
            app.waitForText("লগইন")
            // Finishing the slides sets onboarded.
            assertTrue(Session.onboarded)
        }
        // A second launch skips the slides and opens on login.
        ActivityScenario.launch(MainActivity::class.java).use { app.waitForText("লগইন করুন") }
    }

    @Test fun loginShowsTheServersErrorThenOpensTheAccountAndLogsOut() {
        val c = StandIn.customer(approved = false)
        // customer() leaves the session signed in; logging out starts the test on the login form.
        runBlocking { Api.logout() }
        type("মোবাইল নম্বর", c.phone)
        type("পাসওয়ার্ড", "wrong")
        app.onNodeWithText("wrong").assertDoesNotExist()
        app.onNodeWithContentDescription("দেখান").performClick()
        // The password is hidden until the show toggle is tapped.
        app.onNodeWithText("wrong").assertExists()
        tap("লগইন করুন")
        app.waitForText("ফোন নম্বর বা পাসওয়ার্ড ভুল")
        app.onNodeWithText("পাসওয়ার্ড").performTextReplacement("secret1")
        // Editing the field clears the server's error.
        app.onNodeWithText("ফোন নম্বর বা পাসওয়ার্ড ভুল").assertDoesNotExist()
        tap("লগইন করুন")
        // An unapproved account lands on the approval wait.
        app.waitForText("অনুমোদনের অপেক্ষায়")
        tap("লগআউট")
        app.waitForText("লগইন")
    }

    @Test fun signupThroughTheFormThenTheOtpThenPending() {
        val phone = StandIn.newPhone()
        tap("নতুন অ্যাকাউন্ট খুলুন")
        type("আপনার নাম", "Karim")
        type("মোবাইল নম্বর", phone)
        type("পাসওয়ার্ড", "pass12")
        tap("অনলাইন রিসেলার")
        type("দোকান / পেজের নাম", "Karim Online")
        type("দোকানের ঠিকানা", "Uttara, Dhaka")
        tap("অ্যাকাউন্ট খুলুন")
        app.waitForText("মোবাইল নম্বর যাচাই")
        type("কোড", StandIn.otp(phone))
        tap("যাচাই করুন")
        app.waitForText("অনুমোদনের অপেক্ষায়")
        // The pending screen repeats the signup's name, phone, buyer type and shop name.
        listOf("Karim", phone, "অনলাইন রিসেলার", "Karim Online").forEach { app.onNodeWithText(it).assertExists() }
    }

    @Test fun otpRefusesAWrongCodeCountsDownTheResendAndLogsOut() {
        // Signing up through Api with no shop name or address opens the OTP screen directly.
        runBlocking { Api.signup("Karim", StandIn.newPhone(), "pass12", "shop", null, null) }
        val wait = "সেকেন্ড পরে আবার কোড পাঠাতে পারবেন"
        app.waitForText(wait, substring = true)
        // Resending is disabled while the countdown runs.
        app.onNodeWithText(wait, substring = true).assertIsNotEnabled()
        val first = app.texts().first { wait in it }
        // The first countdown text disappearing shows that the number changed; allows up to 20 s.
        app.waitUntil(20_000) { first !in app.texts() }   // it counts down
        type("কোড", "12345")
        tap("যাচাই করুন")
        // A wrong code keeps the OTP screen and shows the error.
        app.waitForText("কোডটি ভুল, আবার দেখুন")
        tap("লগআউট")
        app.waitForText("লগইন")
    }

    @Test fun kycTakesTheNidPhotosRetakesANonNidThenTheDetailsAndTheSelfie() {
        val c = StandIn.customer(approved = false)
        app.waitForText("অনুমোদনের অপেক্ষায়")
        // The shop asks for KYC in nid_video mode, and the re-check tap below fetches that
        // request.
        StandIn.admin("kyc", JSONObject().put("phone", c.phone).put("mode", "nid_video"))
        tap("অবস্থা আবার দেখুন")
        tap("যাচাই শুরু করুন")
        shoot(300, 400)   // a portrait front: the stand-in says it is not an NID
        shoot(400, 300)
        tap("আবার ছবি তুলুন")
        shoot(400, 300)
        shoot(400, 300)
        // Once the photos are accepted, the details form opens for checking the fields.
        app.waitForText("তথ্য মিলিয়ে নিন")
        type("নাম (NID অনুযায়ী)", "Rahim Uddin")
        type("NID নম্বর", "1990123456789")
        type("জন্ম তারিখ", "01/01/1990")
        type("ঠিকানা", "Mirpur 10, Dhaka")
        tap("তথ্য নিশ্চিত করুন")
        app.waitForText("সেলফি")
        // The selfie's keep button has its own label, so shoot is given it.
        shoot(300, 400, "সেলফি পাঠান")
        // Sending the selfie moves the account to the KYC-in-progress state.
        app.waitForText("পরিচয় যাচাই চলছে ⏳")
    }
}
