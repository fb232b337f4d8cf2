/*
 * Robolectric tests of Api calls, the Session state they leave behind, and the error codes they
 * raise. Before each test, StandIn is started and Session is signed out, so every test starts
 * without a session. StandIn helpers create customers, read OTPs and change admin settings.
 * apiError runs a call that must fail and returns its ApiError, so the tests can check the code
 * and the message.
 */
package com.zalveren.app

import com.zalveren.app.data.AdRef
import com.zalveren.app.data.Api
import com.zalveren.app.data.ApiError
import com.zalveren.app.data.Cart
import com.zalveren.app.data.LivenessCheck
import com.zalveren.app.data.NidFields
import com.zalveren.app.data.Session
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Api's calls against the stand-in: what they return, what they keep in Session, and their errors. */
@RunWith(RobolectricTestRunner::class)
class ApiTest {
    @Before fun start() { StandIn.start(); Session.signOut() }

    /**
     * If the block succeeds, the null result fails the cast, and an exception other than ApiError
     * fails it too, so both fail the test.
     */
    private fun apiError(block: suspend () -> Unit): ApiError =
        runBlocking { runCatching { block() }.exceptionOrNull() as ApiError }

    @Test fun signupWaitsForTheOtpAndKeepsTheToken() = runBlocking {
        val phone = StandIn.newPhone()
        val c = Api.signup("Karim", phone, "pass12", "reseller", null, null)
        assertTrue(c.needsOtp); assertNotNull(Session.token)
        val code = StandIn.otp(phone)
        // A code that surely differs from the real one must be refused with 400.
        assertEquals(400, apiError { Api.otpVerify(if (code == "000000") "111111" else "000000") }.code)
        // A resend right after signup is refused with 429 while the wait is still running.
        assertEquals(429, apiError { Api.otpSend() }.code)
        assertTrue(Api.otpWait() > 0)
        assertFalse(Api.otpVerify(code).needsOtp)
        assertFalse(Session.customer.value!!.needsOtp)
        // Signing up again with a verified phone is a 409 conflict.
        assertEquals(409, apiError { Api.signup("Karim", phone, "pass12", "reseller", null, null) }.code)
    }

    @Test fun loginShowsTheServersErrorAndLogoutClearsSessionAndCart() = runBlocking {
        val c = StandIn.customer()
        // Logs out first so the login checks start without a session.
        Api.logout()
        val e = apiError { Api.login(c.phone, "wrong") }
        // The server's own message reaches ApiError.message unchanged.
        assertEquals(401, e.code); assertEquals("ফোন নম্বর বা পাসওয়ার্ড ভুল", e.message)
        assertNull(Session.customer.value)
        assertEquals(c.id, Api.login(c.phone, "secret1").id)
        // Adds a product to the cart so the test can check that logout empties it.
        Cart.up(Cart.lineFor(Api.products().first.first()))
        Api.logout()
        assertNull(Session.token); assertTrue(Cart.items.value.isEmpty())
        // After logout, calls that need a session get 401.
        assertEquals(401, apiError { Api.orders() }.code)
    }

    @Test fun deleteAccountKeepsTheSessionWhenRefused() = runBlocking {
        val c = StandIn.customer()
        // A wrong password is refused with 403 and leaves the session in place.
        assertEquals(403, apiError { Api.deleteAccount(c.phone, "wrong") }.code)
        assertNotNull(Session.customer.value)
        Api.deleteAccount(c.phone, "secret1")
        assertNull(Session.customer.value)
        // Once the account is deleted, its login fails with 401.
        assertEquals(401, apiError { Api.login(c.phone, "secret1") }.code)
    }

    @Test fun noServerIsAConnectionError() {
        // Points the API at port 9 on loopback so the connection fails; finally starts StandIn
        // again for the other tests.
        System.setProperty("zalveren.api", "http://127.0.0.1:9")
        try {
            val e = apiError { Api.config() }
            // A failed connection gives code 0 and the message about the internet connection.
            assertEquals(0, e.code); assertEquals("ইন্টারনেট সংযোগ দেখুন", e.message)
            // A file upload maps a failed connection to code 0 as well.
            assertEquals(0, apiError { Api.kycSelfie(File.createTempFile("selfie", ".jpg")) }.code)
        } finally { StandIn.start() }
    }

    @Test fun productsPageByTwentyAndHidePricesUntilChecked() = runBlocking {
        StandIn.customer()
        val (first, more) = Api.products(page = 1)
        val (second, end) = Api.products(page = 2)
        // Page 1 holds 20 items and says more follow; page 2 says it is the last.
        assertEquals(20, first.size); assertTrue(more); assertFalse(end)
        assertTrue(second.none { p -> first.any { it.id == p.id } })
        // Until the customer may see prices, product prices are null and a quote reports prices as
        // hidden.
        assertTrue(first.all { it.price == null })
        assertTrue(Api.quote(listOf(Cart.lineFor(first[0]).copy(qty = first[0].minQty)), "inside").pricesHidden)
        StandIn.customer(showPrice = true)
        // With showPrice set for the customer, every product has a price.
        assertTrue(Api.products().first.all { it.price != null })
    }

    @Test fun kycUploadsTheNidAndSavesTheDetails() = runBlocking {
        val c = StandIn.customer(approved = false)
        // Switches this customer's KYC mode to NID only.
        StandIn.admin("kyc", JSONObject().put("phone", c.phone).put("mode", "nid"))
        assertTrue(Api.kyc()!!.canSubmit)
        // The same PNG serves as both sides of the card.
        val card = File.createTempFile("nid", ".png").apply { writeBytes(File("stubs/img/red.png").readBytes()) }
        // The JSON carries the fields read from the card; the returned step echoes the NID number.
        val step = Api.kycNid(card, card, JSONObject().put("read", true).put("nidNumber", "1234567890").put("name", "RAHIM").put("dob", "15 Mar 1990"))
        assertEquals("1234567890", step.fields.nidNumber); assertFalse(step.limited)
        val kyc = Api.kycDetails(NidFields("RAHIM", "1234567890", "15 Mar 1990", "Mirpur"))!!
        // Once the details are saved, canSubmit is false.
        assertFalse(kyc.canSubmit)
        // The one-step upload that has no screen yet: NID photos, video and liveness checks together.
        StandIn.admin("kyc", JSONObject().put("phone", c.phone).put("mode", "nid_video"))
        val video = File.createTempFile("video", ".mp4").apply { writeText("v") }
        // The same check in nid_video mode, with both card sides, a video file and a blink
        // liveness check.
        assertEquals("submitted", Api.submitKyc("1234567890", card, card, video, LivenessCheck(listOf("blink")).json())!!.status)
    }

    @Test fun signupCarriesTheInstallSource() {
        // Polls up to 100 times with 50 ms sleeps, about 5 s at most, until a signup referral is
        // ready.
        repeat(100) { if (AdRef.forSignup() == null) Thread.sleep(50) }
        assertTrue(AdRef.forSignup()!!.has("installSource"))
    }
}
