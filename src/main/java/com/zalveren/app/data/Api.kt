/*
 * Wraps the shop's mobile API as typed suspend functions that each send one request and turn the
 * JSON reply into app models. JSON requests go through call and multipart uploads through upload;
 * both prefix the path with PREFIX and run on the IO dispatcher. Auth, OTP, profile and account
 * calls hand their results to Session, which keeps the local sign-in state. AdRef counts a
 * registration either right after signup or, when an OTP is needed, only after otpVerify succeeds.
 * KYC runs as three calls in order: kycNid, then kycDetails, then kycSelfie.
 */
package com.zalveren.app.data

import java.io.File
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

// Typed calls against the shop's own mobile API (/api/app/*).
object Api {
    /**
     * Callers pass paths relative to this prefix, so "/config" becomes "/api/app/config".
     */
    private const val PREFIX = "/api/app"

    /**
     * A null body is passed to callApi unchanged, which is how the GET calls send no payload.
     */
    private suspend fun call(method: String, path: String, body: JSONObject? = null): JSONObject =
        withContext(Dispatchers.IO) { callApi("$PREFIX$path", body, method) }

    /**
     * Uses form encoding, so a space becomes "+", for example "tea cup" becomes "tea+cup".
     */
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    // ---- public ----
    suspend fun config(): ShopConfig = ShopConfig.from(call("GET", "/config"))

    // ---- auth ----
    suspend fun login(phone: String, password: String): Customer {
        val j = call("POST", "/auth/login", JSONObject().put("phone", phone).put("password", password))
        // Whatever Session.signIn returns for the token and parsed customer is the value login
        // returns.
        return Session.signIn(j.getString("token"), Customer.from(j.getJSONObject("customer")))
    }

    suspend fun signup(
        name: String, phone: String, password: String, buyerType: String, shopName: String?, shopAddress: String?,
    ): Customer {
        // In org.json, putting a null shopName or shopAddress removes that key. Attribution uses
        // JSONObject.NULL instead, so its key is still sent as an explicit null.
        val body = JSONObject()
            .put("name", name).put("phone", phone).put("password", password)
            .put("buyerType", buyerType).put("shopName", shopName).put("shopAddress", shopAddress)
            .put("attribution", AdRef.forSignup() ?: JSONObject.NULL)
        val j = call("POST", "/auth/signup", body)
        val cust = Session.signIn(j.getString("token"), Customer.from(j.getJSONObject("customer")))
        // Count a registration; if OTP is required it is counted after verify instead (below).
        if (!cust.needsOtp) AdRef.registered(buyerType)
        return cust
    }

    // Send the SMS OTP; returns seconds to wait before resending.
    suspend fun otpSend(): Int = call("POST", "/auth/otp", JSONObject().put("action", "send")).optInt("retryIn", 0)
    // Seconds left before a retry is allowed (0 = allowed now).
    suspend fun otpWait(): Int = call("GET", "/auth/otp").optInt("retryIn", 0)
    /**
     * This is the second half of signup when needsOtp is true: the session is refreshed first,
     * then the registration is counted with the verified buyer type.
     */
    suspend fun otpVerify(code: String): Customer {
        val j = call("POST", "/auth/otp", JSONObject().put("action", "verify").put("code", code))
        val cust = Customer.from(j.getJSONObject("customer"))
        Session.update(cust)
        AdRef.registered(cust.buyerType)  // count the registration once verified
        return cust
    }

    suspend fun priceCheck(): PriceCheck = PriceCheck.from(call("GET", "/price-check").getJSONObject("check"))
    /**
     * Every file goes under the same part name "photo", and the camera flag is sent as the text
     * "1" or "0".
     */
    suspend fun sendPriceCheck(photos: List<File>, camera: Boolean, link: String, note: String): PriceCheck {
        val j = upload(
            "/price-check", photos.map { Triple("photo", it, "image/jpeg") },
            mapOf("camera" to (if (camera) "1" else "0"), "link" to link, "note" to note),
        )
        return PriceCheck.from(j.getJSONObject("check"))
    }

    // Server-side logout (best effort), then clear local session.
    suspend fun logout() {
        runCatching { call("POST", "/auth/logout", JSONObject()) }
        Session.signOut()
    }

    /**
     * Unlike logout, a failed delete request throws before Session.signOut, so the local session
     * stays in place.
     */
    suspend fun deleteAccount(phone: String, password: String) {
        call("POST", "/account/delete", JSONObject().put("phone", phone).put("password", password))
        Session.signOut()
    }

    // ---- me ----
    suspend fun me(): Customer { val c = Customer.from(call("GET", "/me").getJSONObject("customer")); Session.update(c); return c }
    suspend fun updateMe(fields: Map<String, String>): Customer {
        // Each map entry becomes a top-level string field, and the server's returned customer then
        // replaces the session copy.
        val body = JSONObject().apply { fields.forEach { (k, v) -> put(k, v) } }
        val c = Customer.from(call("POST", "/me", body).getJSONObject("customer"))
        Session.update(c)
        return c
    }

    // ---- catalog ----
    suspend fun home(): Home = Home.from(call("GET", "/home"))
    suspend fun categories(): List<Category> =
        call("GET", "/categories").optJSONArray("categories").objects().map { Category.from(it) }

    /**
     * Returns the page of products plus the hasMore flag, which is false if the key is missing.
     * For example, category=3 with q="tea cup" gives
     * "?page=1&limit=20&sort=popular&category=3&q=tea+cup", and a blank q adds no q parameter.
     */
    suspend fun products(category: Int? = null, q: String = "", sort: String = "popular", page: Int = 1): Pair<List<Product>, Boolean> {
        val qs = buildString {
            append("?page=$page&limit=20&sort=$sort")
            category?.let { append("&category=$it") }
            if (q.isNotBlank()) append("&q=${enc(q)}")
        }
        val j = call("GET", "/products$qs")
        return j.optJSONArray("products").objects().map { Product.from(it) } to j.optBoolean("hasMore")
    }

    suspend fun product(id: Int): ProductDetail = ProductDetail.from(call("GET", "/products/$id"))

    // ---- cart / orders ----
    private fun itemsJson(items: List<CartItem>): JSONArray = JSONArray().apply {
        // A null variantId is written as JSON null, so the key is still sent for products without
        // a variant.
        items.forEach { put(JSONObject().put("productId", it.productId).put("variantId", it.variantId ?: JSONObject.NULL).put("qty", it.qty)) }
    }

    suspend fun quote(items: List<CartItem>, area: String): Quote =
        Quote.from(call("POST", "/cart/quote", JSONObject().put("items", itemsJson(items)).put("area", area)).getJSONObject("quote"))

    suspend fun placeOrder(items: List<CartItem>, area: String, name: String, phone: String, address: String, note: String): String {
        val body = JSONObject().put("items", itemsJson(items)).put("area", area)
            .put("name", name).put("phone", phone).put("address", address).put("note", note)
        // Only the order number from the "order" object is returned, and any other order data is
        // dropped.
        return call("POST", "/orders", body).getJSONObject("order").getString("orderNo")
    }

    // Returns the signed-in customer's orders.
    suspend fun orders(): List<Order> = call("GET", "/orders").optJSONArray("orders").objects().map { Order.from(it) }

    // ---- kyc ----
    suspend fun kyc(): Kyc? = call("GET", "/kyc").optJSONObject("kyc")?.let { Kyc.from(it) }

    suspend fun submitKyc(nidNumber: String, front: File, back: File, video: File, checks: String): Kyc? =
        withContext(Dispatchers.IO) { submitKycFiles(nidNumber, front, back, video, checks) }

    /**
     * This is the multipart counterpart of call: text fields and (part name, file, MIME type)
     * triples go to uploadFiles with the prefixed path.
     */
    private suspend fun upload(
        path: String,
        files: List<Triple<String, File, String>>,
        texts: Map<String, String> = emptyMap(),
    ): JSONObject = withContext(Dispatchers.IO) { uploadFiles("$PREFIX$path", texts, files) }

    // KYC one-scan step 1: upload both NID photos + barcode -> auto-filled fields.
    suspend fun kycNid(front: File, back: File, barcode: JSONObject): NidStep {
        val j = upload(
            "/kyc/nid",
            listOf(Triple("nidFront", front, "image/jpeg"), Triple("nidBack", back, "image/jpeg")),
            mapOf("barcode" to barcode.toString()),
        )
        // isNid is three-valued: null when the key is absent or JSON null, otherwise its boolean.
        // Missing fields parse from an empty object, and limited defaults to false.
        return NidStep(
            NidFields.from(j.optJSONObject("fields") ?: JSONObject()),
            if (j.isNull("isNid") || !j.has("isNid")) null else j.optBoolean("isNid"),
            j.optBoolean("limited"),
        )
    }

    // KYC one-scan step 2: save the (confirmed/edited) details.
    suspend fun kycDetails(f: NidFields): Kyc? {
        // Sends only these four fields from the confirmed NidFields and returns the updated KYC if
        // the reply contains one.
        val b = JSONObject().put("name", f.name).put("nidNumber", f.nidNumber).put("dob", f.dob).put("address", f.address)
        return call("POST", "/kyc/details", b).optJSONObject("kyc")?.let { Kyc.from(it) }
    }

    // KYC one-scan step 3: upload the selfie.
    suspend fun kycSelfie(photo: File): Kyc? = upload("/kyc/selfie", listOf(Triple("selfie", photo, "image/jpeg")))
        .optJSONObject("kyc")?.let { Kyc.from(it) }
}
