package com.zalveren.app.data

import java.time.Year

/**
 * Offline parser for Bangladeshi NID fields.
 * Input = the RAW concatenated text captured from the OCR views (one big string
 * per side).
 *  - barcode : regex on the back-barcode text → NAME, NID, DOB
 *  - mrz     : MRZ lines on the back
 *  - front   : bilingual labelled blocks + NID/DOB anchors on the front
 *  - address : text after the 'ঠিকানা' label on the back (best-effort)
 * Barcode values win over MRZ, which win over the front read.
 */
object NidParse {

    private val MONTHS = listOf("Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec")

    /** YYYYMMDD -> "DD Mon YYYY". */
    fun dob8(s: String): String? {
        // For example, "19900315" gives "15 Mar 1990"; the month must be in 1..12.
        if (!Regex("\\d{8}").matches(s)) return null
        val m = s.substring(4, 6).toInt()
        if (m !in 1..12) return null
        return "${s.substring(6, 8)} ${MONTHS[m - 1]} ${s.substring(0, 4)}"
    }

    private fun okNid(d: String) = d.length == 10 || d.length == 13 || d.length == 17

    /**
     * Back-barcode data:  NM + <name> + NW + <NID> + BR<dob8> + ...
     */
    fun fromBarcode(raw: String?): Map<String, String> {
        if (raw.isNullOrBlank()) return emptyMap()
        val b = LinkedHashMap<String, String>()
        // NM<name>NW : letters, spaces and dots only
        Regex("NM(.+?)NW").find(raw)?.let {
            val n = it.groupValues[1].trim()
            if (n.length >= 2 && n.all { c -> c.isLetter() || c == ' ' || c == '.' }) b["name"] = n
        }
        Regex("NW(\\d{10,17})").find(raw)?.let {
            val d = it.groupValues[1]
            // Picks the first of 17, 13 and 10 that equals the whole digit run, because d holds
            // only digits. A 15-digit run matches no length, so no NID is set.
            val n = listOf(17, 13, 10).firstOrNull { L ->
                L <= d.length && okNid(d.substring(0, L)) && (d.length == L || !d[L].isDigit())
            }
            when {
                n != null -> b["nidNumber"] = d.substring(0, n)
                okNid(d)  -> b["nidNumber"] = d
            }
        }
        Regex("BR(\\d{8})").find(raw)?.let { dob8(it.groupValues[1])?.let { d -> b["dob"] = d } }
        return b
    }

    /** MRZ block on the back of the card. Accepts «→< normalisation. */
    fun fromMrz(text: String, nowYear2: Int = Year.now().value % 100): Map<String, String> {
        val lines = text.lines().map {
            // Turns « into < and strips spaces so the MRZ patterns still match OCR noise.
            it.replace('\u00AB', '<').replace(" ", "").uppercase()
        }
        val b = LinkedHashMap<String, String>()

        lines.firstNotNullOfOrNull { Regex("I<BGD(\\d{9})<(\\d+)").find(it) }?.let {
            // Joins the 9 digits after I<BGD with the run after '<' minus its last digit. For
            // example, 9 digits plus "12" gives a 10-digit NID.
            val nid = it.groupValues[1] + it.groupValues[2].dropLast(1)
            if (okNid(nid)) b["nidNumber"] = nid
        }
        // Needs a 6-digit YYMMDD at line start, one digit, a sex mark M, F or <, then 6 more
        // digits.
        lines.firstNotNullOfOrNull { Regex("^(\\d{6})\\d[MF<]\\d{6}").find(it) }?.let {
            val yy = it.groupValues[1].take(2).toInt()
            // Two-digit years above the current one are read as 1900s. With nowYear2 = 24,
            // "850312" gives "12 Mar 1985" and "150312" gives "15 Mar 2015".
            dob8((if (yy > nowYear2) "19" else "20") + it.groupValues[1])?.let { d -> b["dob"] = d }
        }
        lines.firstNotNullOfOrNull { Regex("^([A-Z]+(?:<[A-Z]+)*)<<([A-Z]+(?:<[A-Z]+)*)").find(it) }?.let {
            val s = it.groupValues[1].replace('<', ' ')
            val gn = it.groupValues[2].replace('<', ' ').removeSuffix("K").trim()
            if (gn.length >= 2) b["name"] = "$gn $s"  // "GIVEN SURNAME"
        }
        return b
    }

    /** Bilingual LABELLED blocks + NID/DOB anchors on the front. */
    fun fromFront(text: String): Map<String, String> {
        val lines = text.lines().map { it.trim() }.filter { it.isNotEmpty() }
        fun after(label: Regex): String? {
            // The label must be the whole trimmed line; the value is the next non-empty line.
            val i = lines.indexOfFirst { label.matches(it) }
            if (i < 0 || i + 1 >= lines.size) return null
            val s = lines[i + 1]
            return s.takeIf { it.length >= 2 }
        }
        val b = LinkedHashMap<String, String>()
        after(Regex("নাম"))?.let { b["nameBn"] = it }
        after(Regex("পিতা"))?.let { b["father"] = it }
        after(Regex("মাতা"))?.let { b["mother"] = it }
        // English name must be Latin letters/spaces/dots
        after(Regex("Name", RegexOption.IGNORE_CASE))?.let { en ->
            if (en.all { (it.isLetter() && it.code < 128) || it == ' ' || it == '.' }) b["name"] = en
        }
        // Keeps the date as printed, such as "5 March 1990", only collapsing whitespace.
        Regex("\\b(\\d{1,2}\\s+(?:Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec)[a-z]*\\s+\\d{4})\\b")
            .find(text)?.let { b["dob"] = it.groupValues[1].replace(Regex("\\s+"), " ") }
        // NID anchor: 10-digit (grouped) / 13 / 17 on its own (not inside a longer run)
        Regex("(?<!\\d)(\\d{3}\\s?\\d{3}\\s?\\d{4}|\\d{13}|\\d{17})(?!\\d)").find(text)?.let { m ->
            val d = m.groupValues[1].filter { it.isDigit() }
            if (okNid(d)) b["nidNumber"] = d
        }
        return b
    }

    /**
     * Best-effort 'ঠিকানা:' (address) from the back OCR text: the run between
     * that label and the next field marker. Returns null if nothing plausible.
     */
    fun addressFromBack(text: String): String? {
        val i = text.indexOf("ঠিকানা")
        if (i < 0) return null
        // Strips ':' or the Bengali visarga used as a colon after the label.
        var seg = text.substring(i).removePrefix("ঠিকানা").trimStart(':', '\u0983', ' ')
        // The address ends at the first later field marker, matched case-insensitively.
        val cut = Regex("Blood|Group|Place|of Birth|Issue|I<BGD|রক্তের", RegexOption.IGNORE_CASE)
            .find(seg)
        if (cut != null) seg = seg.substring(0, cut.range.first)
        val addr = seg.lines().map { it.trim() }.filter { it.isNotEmpty() }
            .joinToString(" ").replace(Regex("\\s+"), " ").replace(" ,", ",").trim()
        return addr.takeIf { it.length >= 4 }
    }

    data class Read(val fields: Map<String, String>, val sources: Map<String, String>)

    /**
     * Merge the barcode, MRZ, front and back-address reads into one field map.
     * Sources are applied in that order and each field keeps its FIRST non-blank
     * value (later sources never overwrite). Returns the fields plus a map of
     * which source filled each field.
     */
    fun combine(barcode: String?, frontText: String, backText: String): Read {
        val fields = LinkedHashMap<String, String>()
        val sources = LinkedHashMap<String, String>()
        fun put(m: Map<String, String>, src: String) {
            for ((k, v) in m) {
                // A blank value never claims a field, so a later source can still fill it.
                if (fields[k].isNullOrBlank() && v.isNotBlank()) {
                    fields[k] = v; sources[k] = src
                }
            }
        }
        put(fromBarcode(barcode), "barcode")                       // NID / DOB / name
        put(fromMrz(backText), "mrz")                              // fill missing fields
        put(fromFront(frontText), "phone_ocr")                     // labelled fields / fallback NID
        addressFromBack(backText)?.let { put(mapOf("address" to it), "phone_ocr") }
        return Read(fields, sources)
    }
}
