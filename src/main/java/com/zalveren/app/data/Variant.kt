/*
 * Immutable value record for one variant, compared and hashed by all four fields.
 */
package com.zalveren.app.data

/**
 * Price is nullable, so a variant may have no price.
 */
data class Variant(val id: Int, val label: String, val inStock: Boolean, val price: Double?)
