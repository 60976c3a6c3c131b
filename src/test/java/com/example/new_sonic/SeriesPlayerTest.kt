/*
 * Tests the series player. The route's season and episode pick what plays, the episodes menu
 * switches to another episode, and leaving stores season, episode and position under keys built
 * from series 201's progress key, which a later opening offers to resume. Controls are shown by a
 * tap and recognised by the title "Harbor - <episode name>".
 */
package com.example.new_sonic

import androidx.compose.ui.test.click
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.videolan.libvlc.MediaPlayer

class SeriesPlayerTest : AppTestBase() {
    /**
     * Progress key for series 201; season, episode and position are stored under it with suffixes.
     */
    private val key = "series_progress_201"

    /**
     * Season and episode are zero-based indexes; each test seeds login before calling this.
     */
    private fun open(season: Int, episode: Int) =
        navigate("playSerie?serieId=201&serieName=Harbor&season=$season&episodeIndex=$episode")

    private fun showControls(episode: String) {
        rule.onRoot().performTouchInput { click() }
        waitForText("Harbor - $episode")
    }

    @Test
    fun chosenEpisodePlaysAndTheMenuSwitchesEpisode() {
        seedLogin()
        open(1, 0)
        val first = readyExo()
        // Season index 1, episode 0 plays the episode clip and shows Return.
        assertTrue(first.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("/static/media/episode.mp4"))
        showControls("Return")
        rule.onNodeWithContentDescription("Episodes").performClick()
        rule.onNodeWithText("Season 1").performClick()
        rule.onNodeWithText("The Tip").performClick()
        // Choosing The Tip from the menu starts a new player instance.
        readyExo(first)
        showControls("The Tip")
    }

    @Test
    fun outOfRangeValuesStartAtTheFirstEpisode() {
        seedLogin()
        // Episode index 7 is beyond the season, and playback still starts, on Night Shift.
        open(1, 7)
        readyExo()
        showControls("Night Shift")
    }

    @Test
    fun leavingSavesProgressAndPlayingAgainOffersToResume() {
        seedLogin()
        open(0, 1)
        readyExo()
        // 600 ms of playback give a non-zero position to save.
        advance(600)
        showControls("The Tip")
        rule.onNodeWithContentDescription("Exit").performClick()
        advance(500)
        assertEquals(0, prefs().getInt("${key}_season", -1))
        assertEquals(1, prefs().getInt("${key}_episode", -1))
        val saved = prefs().getInt("${key}_position", 0)
        // The saved position must be positive and at most 1 500 ms.
        assertTrue(saved in 1..1_500)
        // Opening a different episode still offers Resume, which returns to the saved episode, The
        // Tip, at or after the saved position.
        open(1, 0)
        waitForText("Resume")
        rule.onNodeWithText("Resume").performClick()
        assertTrue(readyExo().currentPosition >= saved)
        showControls("The Tip")
    }

    @Test
    fun leavingTheVlcPlayerSavesItsPosition() {
        PlayerPreferences.setPlayerType(context, PlayerType.VLC_PLAYER)
        seedLogin()
        open(0, 1)
        val vlc = remembered<MediaPlayer>()
        showControls("The Tip")
        rule.onNodeWithContentDescription("Forward 10s").performClick()
        // Forward moves VLC from 0 to 10 000 ms, which Exit stores under the position key.
        assertEquals(10_000L, vlc.time)
        rule.onNodeWithContentDescription("Exit").performClick()
        advance(500)
        assertEquals(10_000, prefs().getInt("${key}_position", 0))
    }
}
