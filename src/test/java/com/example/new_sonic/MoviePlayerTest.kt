/*
 * Tests the movie player screen with a short clip. Tapping shows the controls, whose buttons act
 * on ExoPlayer or, when that preference is chosen, on the VLC player read from remembered state.
 * Progress is kept in an int preference per movie id, which leads to a resume prompt on opening
 * and is written again on exit. The TV test counts remote presses from the play/pause button, so
 * it depends on the buttons' order and on the dialog listing 1.5x directly above 1.25x.
 */
package com.example.new_sonic

import android.net.Uri
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.videolan.libvlc.MediaPlayer

// A TV-sized screen, where the eight control buttons fit side by side.
@Config(qualifiers = "w960dp-h540dp")
class MoviePlayerTest : AppTestBase() {
    /**
     * Progress key for movie 901, the id in the route below.
     */
    private val key = "movies_progress_901"

    private fun open() {
        seedLogin()
        val url = context.getString(R.string.server_base_url) + "/static/media/movie.mp4" // 1.5 s
        // The item JSON is Uri-encoded into the single item argument.
        navigate("playMovie?item=" + Uri.encode("""{"id":901,"displayName":"Test Movie","sourceUrl":"$url"}"""))
    }

    private fun showControls() {
        // A tap at the root's centre shows the controls, and the title appears with them.
        rule.onRoot().performTouchInput { click() }
        waitForText("Test Movie")
    }

    private fun button(description: String) = rule.onNodeWithContentDescription(description).performClick()

    @Test
    fun tapShowsControlsThatActOnThePlayerThenHide() {
        open()
        val player = readyExo()
        showControls()
        button("Play/Pause")
        // Playback started on its own, so one press pauses it.
        assertFalse(player.playWhenReady)
        val before = player.currentPosition
        button("Forward 10s")
        // Only an increase is checked, not an exact 10 s jump.
        assertTrue(player.currentPosition > before)
        // Six seconds without input hide the controls and their title.
        rule.mainClock.advanceTimeBy(6_000)
        rule.onNodeWithText("Test Movie").assertDoesNotExist()
    }

    @Test
    fun savedPositionOffersResumeWhichSeeksAndLeavingSaves() {
        prefs().edit().putInt(key, 1_490).commit() // past the 1483 threshold, inside the clip
        open()
        val player = readyExo()
        rule.onNodeWithText("Resume").performClick()
        // Resume seeks to the saved millisecond exactly.
        assertEquals(1_490L, player.currentPosition)
        showControls()
        // The position is read before Exit so the stored value can be compared with it.
        val at = player.currentPosition.toInt()
        assertTrue(at >= 1_490)
        button("Exit")
        advance(1_000)
        assertEquals(at, prefs().getInt(key, 0))
    }

    @Test
    fun speedDialogSetsThePlayersSpeed() {
        open()
        val player = readyExo()
        showControls()
        button("Speed playback")
        rule.onNodeWithText("1.5x").performClick()
        assertEquals(1.5f, player.playbackParameters.speed)
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun onATvTheRemoteChoosesASpeedFromTheDialog() {
        tv()
        open()
        val player = readyExo()
        val press = { key: Key -> rule.onRoot().performKeyInput { pressKey(key) } }
        press(Key.DirectionCenter) // shows the controls, play/pause focused
        waitForText("Test Movie")
        repeat(5) { press(Key.DirectionRight) } // to the speed button
        press(Key.DirectionCenter)
        advance(100)
        val firstRow = rule.onNodeWithText("1.5x")
        // In the speed dialog 1.5x has focus first; one press down moves to 1.25x, which centre
        // then selects.
        firstRow.performKeyInput { pressKey(Key.DirectionDown) }
        firstRow.performKeyInput { pressKey(Key.DirectionCenter) }
        assertEquals(1.25f, player.playbackParameters.speed)
    }

    @Test
    fun vlcChoiceDrivesTheVlcPlayer() {
        // The preference is set before opening, so the screen starts on VLC.
        PlayerPreferences.setPlayerType(context, PlayerType.VLC_PLAYER)
        open()
        val vlc = remembered<MediaPlayer>()
        assertTrue(vlc.isPlaying)
        showControls()
        button("Forward 10s")
        // Forward from the start lands at 10 000 ms on VLC's clock.
        assertEquals(10_000L, vlc.time)
        button("Play/Pause")
        assertFalse(vlc.isPlaying)
        button("Speed playback")
        rule.onNodeWithText("0.5x").performClick()
        assertEquals(0.5f, vlc.rate)
        button("Exit")
        advance(1_000)
        // Exit stores the VLC time as an Int under the same progress key.
        assertEquals(10_000, prefs().getInt(key, 0))
    }
}
