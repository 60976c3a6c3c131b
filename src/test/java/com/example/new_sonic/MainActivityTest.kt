/*
 * Checks that the app launches on the splash route with a PlayerView that already holds a player
 * for the intro.
 */
package com.example.new_sonic

import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

class MainActivityTest : AppTestBase() {
    @Test
    fun startsOnTheSplashWithItsIntroPlayer() {
        assertEquals("splash_screen", route())
        val player = findView(PlayerView::class.java)
        assertNotNull(player?.player)
    }
}
