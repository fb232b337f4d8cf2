package com.zalveren.app.data

import org.json.JSONArray
import org.json.JSONObject

// org.json helpers, in both the extension and the plain form the parsers use.

/** The string at [k], or null when it is absent, JSON null or empty. */
fun JSONObject.str(k: String): String? = if (isNull(k)) null else optString(k).ifEmpty { null }
fun JSONObject.intOrNull(k: String): Int? = if (isNull(k)) null else (opt(k) as? Number)?.toInt() ?: optString(k).toIntOrNull()
fun JSONObject.dblOrNull(k: String): Double? = if (isNull(k)) null else (opt(k) as? Number)?.toDouble() ?: optString(k).toDoubleOrNull()

/** The objects of an array; a null array or a non-object element gives none. */
fun JSONArray?.objects(): List<JSONObject> = this?.let { a -> (0 until a.length()).mapNotNull { a.optJSONObject(it) } } ?: emptyList()
fun JSONArray?.strings(): List<String> = this?.let { a -> (0 until a.length()).mapNotNull { if (a.isNull(it)) null else a.optString(it) } } ?: emptyList()

@JvmName("strOf") fun str(o: JSONObject, k: String) = o.str(k)
@JvmName("intOrNullOf") fun intOrNull(o: JSONObject, k: String) = o.intOrNull(k)
@JvmName("dblOrNullOf") fun dblOrNull(o: JSONObject, k: String) = o.dblOrNull(k)
@JvmName("objectsOf") fun objects(a: JSONArray?) = a.objects()
@JvmName("stringsOf") fun strings(a: JSONArray?) = a.strings()
