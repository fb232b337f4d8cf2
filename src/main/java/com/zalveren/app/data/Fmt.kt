/*
 * Formats numbers for display in Bangla digits: bn swaps each ASCII digit, num rounds an amount
 * and groups it, and tk adds the taka sign.
 */
package com.zalveren.app.data

import kotlin.math.abs

/** Formatters (ASCII digits → Bangla digits). */
object Fmt {
    private const val BN = "০১২৩৪৫৬৭৮৯"

    fun bn(s: Any): String =
        s.toString().map { c -> if (c in '0'..'9') BN[c - '0'] else c }.joinToString("")

    /** Bangladeshi grouping (12,34,567) + up to 2 decimals, Bangla digits. */
    fun num(n: Double): String {
        val neg = n < 0
        val a = Math.round(abs(n) * 100) / 100.0
        val whole = a.toLong()
        val frac = Math.round((a - whole) * 100).toInt()
        var w = whole.toString()
        if (w.length > 3) {
            val last3 = w.takeLast(3)
            val rest = w.dropLast(3)
            // Only the digits before the last three are grouped, in pairs from the right. For
            // example, 1234567.891 rounds to 1234567.89 and prints as 12,34,567.89.
            val grouped = rest.reversed().chunked(2).joinToString(",").reversed()
            w = "$grouped,$last3"
        }
        val fracStr = when {
            frac == 0 -> ""
            // A trailing zero hundredth is dropped, so 0.5 shows as .5.
            frac % 10 == 0 -> ".${frac / 10}"
            else -> ".${frac.toString().padStart(2, '0')}"
        }
        return bn((if (neg) "-" else "") + w + fracStr)
    }

    fun tk(n: Double): String = "৳" + num(n)

    fun qty(qty: Int, packUnit: String?, packSize: Int?): String {
        // The pack form needs qty to split evenly into packs of more than one.
        if (!packUnit.isNullOrBlank() && packSize != null && packSize > 1 && qty % packSize == 0)
            return bn(qty / packSize) + " " + packUnit + " (" + bn(qty) + " পিস)"
        return bn(qty) + " পিস"
    }
}
