/*
 * Pairs a minimum quantity with a price as a plain value.
 */
package com.zalveren.app.data

data class Tier(val minQty: Int, val price: Double)
