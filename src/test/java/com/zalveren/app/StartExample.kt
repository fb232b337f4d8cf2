package com.zalveren.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.zalveren.app.ui.MainActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start example, not a test (its name keeps it out of `mvn test`): starts the stand-in, launches
 * the app under Robolectric pointed at it, and prints the texts of the first screen.
 * Run: mvn -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @get:Rule(order = 0) val standIn = StandInRule()
    @get:Rule(order = 1) val app = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        app.waitForIdle()
        println("Zalveren against ${StandIn.url}, first screen:")
        app.texts().forEach { println("  $it") }
    }
}
