package com.zalveren.app.data

/** One NID step's fields; [isNid] may be null when unknown. */
data class NidStep(val fields: NidFields, val isNid: Boolean?, val limited: Boolean)
