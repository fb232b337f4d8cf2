/*
 * Builds a KYC request from server JSON, taking code and steps from an optional challenge object.
 * Only mode "nid_video" needs a selfie, and only the statuses "requested" or "redo" leave the
 * request open for submission.
 */
package com.zalveren.app.data

import org.json.JSONObject

/** KYC verification request from the server. */
data class Kyc(
    val id: String,
    val mode: String,
    val status: String,
    val note: String?,
    val code: String?,       // challenge code
    val steps: List<String>, // challenge steps
) {
    val needsSelfie get() = mode == "nid_video"
    val canSubmit get() = status == "requested" || status == "redo"

    companion object {
        fun from(o: JSONObject): Kyc {
            val ch = o.optJSONObject("challenge")
            return Kyc(
                id = o.optString("id"),
                mode = o.optString("mode"),
                status = o.optString("status"),
                note = o.str("note"),
                code = ch?.str("code"),
                steps = ch?.optJSONArray("steps").strings(),
            )
        }
    }
}
