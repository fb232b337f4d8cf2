/*
 * Declares the five bottom-nav tabs, each with the text label shown for it.
 */
package com.zalveren.app.ui

enum class Tab(val label: String) {
    Home("হোম"), Categories("ক্যাটাগরি"), Cart("কার্ট"), Orders("অর্ডার"), Profile("প্রোফাইল")
}
