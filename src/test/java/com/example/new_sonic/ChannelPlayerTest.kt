/*
 * Drives the live-channel player screen on Robolectric. A route carrying JSON-encoded channel,
 * list and category arguments opens it, and the tests then tap or press the remote to show its
 * overlay, switch channels and categories, toggle favourites and change player. Two top-level
 * helpers are shared with the other player tests: readyExo polls the view tree for a ready
 * ExoPlayer, and remembered pulls a value out of the root composition's slot table by reflection.
 * Steps must run in order: overlay clicks only find their targets once the overlay is shown, and a
 * channel switch only counts once a new player instance is ready.
 */
package com.example.new_sonic

import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.performTouchInput
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout
import java.time.Duration

/** The screen's ExoPlayer, other than [previous], once ready (small clock steps: the clips are short). */
fun AppTestBase.readyExo(previous: ExoPlayer? = null): ExoPlayer {
    var player: ExoPlayer? = null
    // Each poll moves Robolectric's main looper 20 ms and sleeps 5 ms of real time so playback can
    // progress. The loop ends once the PlayerView holds a player that is a different instance from
    // previous, checked by identity, and is in STATE_READY. With previous null, any ready player
    // qualifies, since a null player fails the state check. waitUntil throws after 15 s, so the !!
    // below only runs on a found player.
    rule.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(5)
        player = findView(PlayerView::class.java)?.player as? ExoPlayer
        player !== previous && player?.playbackState == Player.STATE_READY
    }
    return player!!
}

/** A value the screen keeps in remembered state, found in the root composition's slots. */
inline fun <reified T> AppTestBase.remembered(): T {
    // The chain starts at the first child of the content view, which must be the
    // AbstractComposeView holding the app's composition, or the cast throws.
    var o: Any = rule.activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as AbstractComposeView
    // Each name in turn is looked up by walking up the class hierarchy from the current object's
    // runtime class, then made accessible and read, so o ends as the slot array. A field missing
    // from every superclass makes c null, and the !! throws.
    for (name in listOf("composition", "original", "slotTable", "slots")) {
        var c: Class<*>? = o.javaClass
        while (c!!.declaredFields.none { it.name == name }) c = c.superclass
        o = c.getDeclaredField(name).apply { isAccessible = true }.get(o)!!
    }
    // Only MutableState entries at the array's top level are checked, and the first whose value is
    // a T wins; because T is reified, the as? cast is a real type check. With no match,
    // firstNotNullOf throws NoSuchElementException.
    return (o as Array<*>).filterIsInstance<MutableState<*>>().firstNotNullOf { it.value as? T }
}

class ChannelPlayerTest : AppTestBase() {
    /**
     * Both channels point at the same clip under the server base URL, so a switch shows up as a
     * new player instance rather than a new URL; the name is inserted without escaping.
     */
    private fun channel(id: Int, name: String) =
        """{"id":$id,"name":"$name","sourceUrl":"${context.getString(R.string.server_base_url)}/static/media/channel.mp4"}"""

    private fun open() {
        seedLogin()
        // The current channel is 301 in category News (id 21), and the list and category arguments
        // give the overlay two channels and the categories News and Sports.
        val items = "[${channel(301, "Metro News 24")},${channel(302, "World Report")}]"
        val categories = """[{"id":21,"name":"News"},{"id":22,"name":"Sports"}]"""
        // Each JSON value is Uri-encoded so its braces, quotes and commas survive in the query
        // string.
        navigate("playChannel?item=${Uri.encode(channel(301, "Metro News 24"))}&items=${Uri.encode(items)}" +
            "&category=News&categoryId=21&allItems=${Uri.encode(categories)}")
    }

    private fun overlay() {
        // A tap at the root's centre shows the overlay, and the News category label is waited for
        // as proof that it is up.
        rule.onRoot().performTouchInput { click() }
        waitForText("News")
    }

    private fun back() {
        // Back is dispatched through the activity's dispatcher on the UI thread, then the clock
        // moves 200 ms so the screen can react.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        advance(200)
    }

    @Test
    fun playsTheChannelAndSwitchesFromTheOverlayThenReleasesOnLeaving() {
        open()
        val first = readyExo()
        assertTrue(first.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("/static/media/channel.mp4"))
        // While a channel plays, the window keeps the screen on and a wake lock is held; both are
        // checked again after leaving.
        assertTrue(rule.activity.window.attributes.flags and FLAG_KEEP_SCREEN_ON != 0)
        val lock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(lock.isHeld)
        overlay()
        rule.onNodeWithText("World Report").performClick()
        // Picking the other channel yields a new player instance, which readyExo(first) waits for.
        val second = readyExo(first)
        assertEquals(2, rule.onAllNodesWithText("World Report").fetchSemanticsNodes().size) // name and list
        rule.onNodeWithText("Sports").performClick()
        // Goal TV is not in the route's list, so it must come from the Sports category loaded
        // after the click.
        waitForText("Goal TV")
        rule.onNodeWithText("Goal TV").performClick()
        readyExo(second)
        // Six seconds with no input hide the overlay.
        rule.mainClock.advanceTimeBy(6_000)
        rule.onNodeWithText("Goal TV").assertDoesNotExist()
        overlay()
        back() // hides the overlay first
        rule.onNodeWithText("Goal TV").assertDoesNotExist()
        // The first back only closed the overlay, so the route is still the channel player's
        // pattern.
        assertEquals("playChannel?item={item}&items={items}&category={category}&categoryId={categoryId}&allItems={allItems}&isFavoriteOrSearch={isFavoriteOrSearch}", route())
        back()
        assertEquals("home", route())
        // Leaving releases the wake lock and clears the keep-screen-on flag.
        assertFalse(lock.isHeld)
        assertTrue(rule.activity.window.attributes.flags and FLAG_KEEP_SCREEN_ON == 0)
    }

    @Test
    fun favouriteToggleEditsTheIdsTheFavouritesScreenReads() {
        // Channel favourites are a JSON array of ids under channelsFavorite; 305 is seeded so the
        // toggle is seen appending rather than replacing.
        prefs().edit().putString("channelsFavorite", "[305]").commit()
        open()
        overlay()
        rule.onNodeWithContentDescription("Add to favorites").performClick()
        // The added channel goes after the existing id, and loadFavorites reads the same key, with
        // the channel ids in its first part.
        assertEquals(listOf(305, 301), runBlocking { loadFavorites(context).first })
        rule.onNodeWithContentDescription("Remove from favorites").performClick()
        // Removing leaves the stored string exactly as seeded.
        assertEquals("[305]", prefs().getString("channelsFavorite", null))
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun remoteCenterOnTheOverlaysFocusedFavouriteButtonAddsTheChannel() {
        tv()
        open()
        rule.onRoot().performKeyInput { pressKey(Key.DirectionCenter) } // shows the overlay
        waitForText("News")
        // With the overlay just shown on a TV, the favourite button holds focus, so a second
        // centre press adds channel 301 to an empty list.
        rule.onRoot().performKeyInput { pressKey(Key.DirectionCenter) }
        assertEquals("[301]", prefs().getString("channelsFavorite", null))
    }

    @Test
    fun playerSwitchSavesTheChoiceAndRestartsOnVlc() {
        open()
        readyExo()
        overlay()
        rule.onNodeWithContentDescription("Switch player").performClick()
        rule.onNodeWithText("VLC Player").performClick()
        advance(200)
        // The choice is saved and the screen swaps its views: the ExoPlayer view is gone and a VLC
        // layout takes its place.
        assertEquals(PlayerType.VLC_PLAYER, PlayerPreferences.getPlayerType(context))
        assertNull(findView(PlayerView::class.java))
        assertTrue(findView(VLCVideoLayout::class.java) != null)
        // The VLC MediaPlayer is read from remembered state, since no view exposes it.
        val vlc = remembered<MediaPlayer>()
        assertTrue(vlc.isPlaying && vlc.vlcVout.areViewsAttached())
        assertTrue(vlc.media!!.uri.toString().endsWith("/static/media/channel.mp4"))
    }
}
