/*
 * Tests how the splash route ends. With the same version it replaces itself with login, a saved
 * code the backend refuses leads to login with a toast, and with no backend the intro fails to
 * load yet still ends on login. waitFor polls in 100 ms steps of Robolectric's clock, for 15 s at
 * most.
 */
package com.example.new_sonic

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Waits, moving Robolectric's clock, until [done] holds. */
internal fun AppTestBase.waitFor(done: () -> Boolean) = rule.waitUntil(15_000) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    Thread.sleep(5)
    done()
}

class SplashTest : AppTestBase() {
    @Test
    fun sameVersionGoesOnToLoginWithoutTheSplashBehind() {
        waitForRoute("login")
        // The splash is gone from the back stack, so login is the only entry.
        rule.runOnUiThread { assertNull(navController().previousBackStackEntry) }
    }

    @Test
    fun refusedSavedCodeShowsTheMessageThenLoginAndBackLeaves() {
        prefs().edit().putString("activation_code", "999999").commit()
        waitForRoute("login")
        waitFor { ShadowToast.getTextOfLatestToast() == "Activation code not valid" }
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        // Login is the only entry, so back finishes the activity, while the refused code stays
        // stored.
        assertTrue(rule.activity.isFinishing)
        assertEquals("999999", prefs().getString("activation_code", null))
    }
}

class SplashOfflineTest : AppTestBase() {
    /**
     * Runs without the backend, so the intro cannot load.
     */
    override val backend = false

    @Test
    fun anIntroThatCannotLoadStillGoesOnToLogin() {
        // A longer timeout covers the failed load before the move to login.
        waitForRoute("login", timeoutMs = 30_000)
    }
}
