package com.zalveren.app.data

import org.json.JSONObject

/** The NID card's fields, read from the card and confirmed or edited by the customer. */
data class NidFields(val name: String, val nidNumber: String, val dob: String, val address: String) {
    companion object {
        fun from(o: JSONObject) = NidFields(
            name = o.optString("name"), nidNumber = o.optString("nidNumber"),
            dob = o.optString("dob"), address = o.optString("address"),
        )
    }
}
