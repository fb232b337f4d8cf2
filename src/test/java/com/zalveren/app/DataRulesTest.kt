/*
 * Checks the data layer's pure rules without the UI or the server: quantity stepping, Cart line
 * keys and normalisation, Bangla number formatting, tier pricing, JSON parser defaults, NID
 * barcode parsing and photo-quality scoring. Each test builds its input inline, as JSON strings or
 * pixel arrays, and calls the object under test directly. Cart is a shared singleton, so its test
 * clears it first.
 */
package com.zalveren.app

import com.zalveren.app.data.Cart
import com.zalveren.app.data.Category
import com.zalveren.app.data.Customer
import com.zalveren.app.data.Fmt
import com.zalveren.app.data.Home
import com.zalveren.app.data.NidParse
import com.zalveren.app.data.Order
import com.zalveren.app.data.PhotoQuality
import com.zalveren.app.data.PriceCheck
import com.zalveren.app.data.Product
import com.zalveren.app.data.ProductDetail
import com.zalveren.app.data.QtyRules
import com.zalveren.app.data.Quote
import com.zalveren.app.data.Variant
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The data layer's rules, through the first commit's own classes. */
class DataRulesTest {
    /**
     * Parses a Product from an inline JSON string.
     */
    private fun product(json: String) = Product.from(JSONObject(json))

    @Test fun qtyRulesStepFromTheMinimumAndDropBelowIt() {
        // From 0, up goes straight to the minimum 6; after that it adds the step 3.
        assertEquals(6, QtyRules.up(0, 6, 3))
        assertEquals(9, QtyRules.up(6, 6, 3))
        // Down from the minimum drops to 0, never to a quantity below the minimum.
        assertEquals(0, QtyRules.down(6, 6, 3))
        // 7 rounds up to 10, the next multiple of step 5; 2 rises to the minimum 6; a negative
        // quantity becomes 0.
        assertEquals(10, QtyRules.normalize(7, 1, 5))
        assertEquals(6, QtyRules.normalize(2, 6, 3))
        assertEquals(0, QtyRules.normalize(-1, 6, 3))
    }

    @Test fun cartKeepsOneLinePerProductAndVariant() {
        // Clears the shared Cart singleton so earlier tests' lines do not count.
        Cart.clear()
        val p = product("""{"id":7,"name":"Soap","minQty":12,"step":6,"packUnit":"box","packSize":12}""")
        val red = Variant(1, "Red", true, 10.0)
        Cart.up(Cart.lineFor(p))
        Cart.up(Cart.lineFor(p))
        Cart.up(Cart.lineFor(p, red))
        // Two ups on the plain line give 12, then 18 (minimum 12, step 6). The Red line gets its
        // own 12, and qtyOf(7) reads only the plain line, not the sum of 30.
        assertEquals(18, Cart.qtyOf(7))
        assertEquals(12, Cart.qtyOf(7, 1))
        assertEquals("box", Cart.items.value.first().packUnit)
        // 13 is normalised up to 18, the next multiple of 6.
        Cart.set(Cart.lineFor(p), 13)
        assertEquals(18, Cart.qtyOf(7))
        Cart.down(Cart.lineFor(p, red))
        // One down from the minimum removes the Red line; the key left, "7:0", is the product id
        // and the variant id, with 0 for no variant.
        assertEquals(listOf("7:0"), Cart.items.value.map { it.key })
        Cart.remove(Cart.lineFor(p))
        assertTrue(Cart.items.value.isEmpty())
    }

    @Test fun fmtGroupsTheBangladeshiWayInBanglaDigits() {
        // Groups the last three digits, then pairs; rounds to two decimals; writes Bangla digits.
        assertEquals("১২,৩৪,৫৬৭.৮৯", Fmt.num(1234567.891))
        assertEquals("-০.৫", Fmt.num(-0.5))
        assertEquals("৳১,০০০", Fmt.tk(1000.0))
        assertEquals("২ box (২৪ পিস)", Fmt.qty(24, "box", 12))
        // 24 pieces in packs of 12 show as 2 packs plus the piece count; 18 is not a whole number
        // of packs, so only pieces are shown.
        assertEquals("১৮ পিস", Fmt.qty(18, "box", 12))
    }

    @Test fun unitPriceTakesTheLowestTierFromTheVariantOrCardPrice() {
        val d = ProductDetail.from(JSONObject("""{"product":{"id":1,"name":"Tea","price":10,
            "tiers":[{"minQty":50,"price":8},{"minQty":10,"price":9}],
            "variants":[{"id":3,"label":"Big","price":12}]},"related":[{"id":2,"name":"Cup"}]}"""))
        assertEquals(10.0, d.unitPrice(5)!!, 0.0)
        assertEquals(8.0, d.unitPrice(60)!!, 0.0)
        // Qty 5 is below both tiers and gets the card price 10; qty 60 meets both tiers and the
        // lowest, 8, applies; qty 10 meets only the 9 tier, which is below the variant's 12.
        assertEquals(9.0, d.unitPrice(10, d.variants[0].price)!!, 0.0)
        assertTrue(d.variants[0].inStock)
        assertEquals(listOf(2), d.related.map { it.id })
        // With no base price, unitPrice is null even though a tier applies.
        assertNull(ProductDetail.from(JSONObject("""{"product":{"id":1,"tiers":[{"minQty":1,"price":5}]}}""")).unitPrice(5))
    }

    @Test fun parsersFillTheirDefaults() {
        val p = product("""{"id":1,"name":"x","minQty":0,"step":-2,"image":null,"price":null}""")
        // minQty 0 and step -2 both fall back to 1; JSON nulls stay null; stock defaults to in
        // stock.
        assertEquals(1, p.minQty); assertEquals(1, p.step); assertTrue(p.inStock); assertNull(p.image); assertNull(p.price)
        val c = Customer.from(JSONObject("""{"id":1,"buyerType":"reseller"}"""))
        assertEquals("pending", c.status); assertFalse(c.approved); assertEquals("অনলাইন রিসেলার", c.buyerLabel)
        // approved stays false even when status reads "approved", so approval is not taken from
        // status alone.
        assertFalse(Customer.from(JSONObject("""{"status":"approved"}""")).approved)
        // toJson and from round-trip to an equal Customer.
        assertEquals(c, Customer.from(c.toJson()))
        val q = Quote.from(JSONObject("""{"lines":[{"productId":4,"variantLabel":"Red","qty":6}],"problems":["x"]}"""))
        assertEquals("Red", q.lines[0].variantLabel); assertNull(q.lines[0].nextAddQty); assertNull(q.total)
        // A quote with no figures has a minimum of 0, a null total, and ok false, since it lists a
        // problem.
        assertEquals(0.0, q.minOrder, 0.0); assertFalse(q.ok); assertEquals(listOf("x"), q.problems)
        val pc = PriceCheck.from(JSONObject("{}"))
        // An empty object gives the defaults: shop kind, no state, camera only, at most 3 photos.
        assertEquals(listOf("shop", "none", "true", "3"), listOf(pc.kind, pc.state, "${pc.cameraOnly}", "${pc.maxPhotos}"))
        val cat = Category.from(JSONObject("""{"id":1,"name":"Tea","children":[{"id":2,"name":"Green","nameBn":"সবুজ"}]}"""))
        assertEquals("", cat.nameBn); assertEquals("সবুজ", cat.children[0].nameBn)
        val o = Order.from(JSONObject("""{"orderNo":"ZV-1","items":[{"qty":12},{"qty":6,"price":null}]}"""))
        // itemCount sums the quantities, 12 + 6 = 18; a null line price keeps the order total
        // null.
        assertEquals(18, o.itemCount); assertNull(o.items[1].price); assertNull(o.total)
        val h = Home.from(JSONObject("""{"popular":[{"id":1}],"reorder":{"orderNo":"ZV-2","items":[{"productId":1,"qty":3}]}}"""))
        // Sections absent stays null; reorder's itemCount is 3, from its single line.
        assertNull(h.sections); assertEquals(3, h.reorder!!.itemCount); assertFalse(h.popularMore)
    }

    @Test fun barcodeGivesNameNidAndBirthDate() {
        val f = NidParse.fromBarcode("NMRAHIM UDDINNW1234567890OL19900315BR19900315PE")
        // The fields are read from between the letter markers, and the date is written as day,
        // short month and year.
        assertEquals("RAHIM UDDIN", f["name"]); assertEquals("1234567890", f["nidNumber"]); assertEquals("15 Mar 1990", f["dob"])
        // This malformed barcode yields no NID number.
        assertNull(NidParse.fromBarcode("NMX1NW123456789012345BR19901315")["nidNumber"])
        assertTrue(NidParse.fromBarcode(null).isEmpty())
    }

    @Test fun photoQualityTellsGlareAndBlurFromASharpPhoto() {
        val w = 120; val h = 120
        // Flat grey has no edges and is judged blurry; all white is judged as glare; a one-pixel
        // checkerboard of 30 and 200 is sharp and not too bright, so null means accepted.
        assertEquals("ছবিটা ঝাপসা", PhotoQuality.judge(IntArray(w * h) { 128 }, w, h))
        assertEquals("ছবিতে আলো পড়েছে", PhotoQuality.judge(IntArray(w * h) { 255 }, w, h))
        assertNull(PhotoQuality.judge(IntArray(w * h) { i -> if ((i % w + i / w) % 2 == 0) 30 else 200 }, w, h))
    }
}
