package com.zalveren.app.data

import android.graphics.BitmapFactory
import java.io.File
import kotlin.math.max
import kotlin.math.min

/**
 * ছবির মান যাচাই — ডিপেন্ডেন্সি ছাড়াই Laplacian variance (blur detection)।
 * উচ্চ-কম্পাঙ্ক শক্তির বিচ্যুতি কম → ছবি ঝাপসা; উজ্জ্বল পিক্সেল বেশি → ছবিতে আলো পড়েছে।
 *
 * QC পাস করলে `null`, নইলে বাংলা কারণ। decode fail বা ছবি খুব ছোট → `null`।
 *
 * শুধু কেন্দ্রের এলাকা পরীক্ষা করা হয় (পাশে 1/6, উপরে-নিচে 1/4 মার্জিন বাদ)।
 */
object PhotoQuality {

    /** Laplacian variance এর নিচে = ঝাপসা। */
    const val BLUR_LIMIT = 220.0

    /** ছবির পথ থেকে মানের সমস্যা (বাংলা) বা `null` (চালিয়ে যান)। */
    fun problem(f: File): String? {
        // Decodes at a quarter of each side, so blur variance is measured at that scale.
        val opts = BitmapFactory.Options().apply { inSampleSize = 4 }   // ছোট করে ডিকোড
        val bmp = BitmapFactory.decodeFile(f.path, opts) ?: return null
        val w = bmp.width
        val h = bmp.height
        // Images under 40 pixels a side after sampling get no verdict.
        if (w < 40 || h < 40) return null

        val px = IntArray(w * h)
        bmp.getPixels(px, 0, w, 0, 0, w, h)
        // উজ্জ্বলতা (gray)
        val g = IntArray(w * h)
        for (i in px.indices) {
            val r = (px[i] shr 16) and 0xFF; val gr = (px[i] shr 8) and 0xFF; val b = px[i] and 0xFF
            // Integer luma weights summing to 1000 keep gray within 0..255.
            g[i] = (r * 299 + gr * 587 + b * 114) / 1000
        }
        return judge(g, w, h)
    }

    /**
     * pure মান বিচার; argument = উজ্জ্বলতা (gray) buffer + w/h।
     *  কেন্দ্রের ≥250 উজ্জ্বল পিক্সেল 12%-এর বেশি → আলো পড়েছে;
     *  কেন্দ্রের Laplacian variance BLUR_LIMIT এর নিচে → ঝাপসা।
     */
    fun judge(g: IntArray, w: Int, h: Int): String? {
        val marginX = w / 6; val marginY = h / 4
        // Clamping to 1 and w-1 keeps the neighbours i±1 and i±w in bounds. For 200×200, x spans
        // 33..166 and y spans 50..149.
        val x0 = max(1, marginX)
        val x1 = min(w - 1, w - marginX)
        val y0 = max(1, marginY)
        val y1 = min(h - 1, h - marginY)

        var sum = 0.0; var sumSq = 0.0; var n = 0; var clip = 0
        for (y in y0 until y1) {
            for (x in x0 until x1) {
                val i = y * w + x
                val lap = 4 * g[i] - g[i - 1] - g[i + 1] - g[i - w] - g[i + w]
                sum += lap; sumSq += lap * lap; n++
                if (g[i] >= 250) clip++
            }
        }
        if (n == 0) return null
        val mean = sum / n
        // Variance is the mean of squares minus the squared mean.
        val v = sumSq / n - mean * mean

        // Glare is checked first, so it wins when both apply.
        if (clip.toDouble() / n > 0.12) return "ছবিতে আলো পড়েছে"
        if (v < BLUR_LIMIT) return "ছবিটা ঝাপসা"
        return null
    }
}
