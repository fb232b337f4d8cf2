package com.zalveren.app

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onRoot
import org.junit.rules.ExternalResource

/** Points the app at the stand-in before the activity starts (use as the outer rule). */
class StandInRule : ExternalResource() {
    override fun before() = StandIn.start().let { }
}

/** The texts on the screen now, top to bottom as the tree holds them. */
fun ComposeTestRule.texts(): List<String> {
    fun walk(n: SemanticsNode): List<String> =
        (n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + n.children.flatMap { walk(it) }
    return walk(onRoot(useUnmergedTree = true).fetchSemanticsNode())
}

/** Waits until [text] is on the screen (the stand-in answers over HTTP, off the test thread). */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeout: Long = 10_000) =
    waitUntil(timeout) { texts().any { if (substring) text in it else it == text } }
