/*
 * Walks the movie and series details screens at 1280×720 dp: similar titles, play, episodes by
 * season, continue, favourites, trailers and the actor screen. Each step is checked by the
 * navigation arguments of the back stack's current entry. The helpers open a route after login,
 * scroll a text into view before clicking it, since a lazy list may not have composed it yet, and
 * read an argument on the UI thread.
 */
package com.example.new_sonic

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = "w1280dp-h720dp")
class ItemDetailsTest : AppTestBase() {
    private fun open(route: String, title: String) {
        seedLogin()
        navigate(route)
        waitForText(title)
    }

    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    private fun arg(name: String): Any? {
        var v: Any? = null
        // The argument is read on the UI thread and handed out through v, typed as the route
        // declares it, so ids come back as Int.
        rule.runOnUiThread { v = navController().currentBackStackEntry?.arguments?.get(name) }
        return v
    }

    @Test
    fun similarMovieOpensAndPlayOpensThePlayerWithTheItem() {
        open("item_details/101/movies", "Iron Harbor")
        waitForText("Runtime: 112 min")
        // The details list: back card, details, cast, similar (same category)
        rule.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("PLAY"))).performScrollToIndex(3)
        waitForText("Steel Horizon")
        // Opening the similar movie makes 109 the current entry's itemId.
        click("Steel Horizon")
        advance(1000)
        assertEquals(109, arg("itemId"))
        // PLAY passes the whole item as a JSON string in the item argument.
        click("PLAY")
        waitForRoute("playMovie?item={item}")
        val item = JSONObject(arg("item") as String)
        assertEquals(109, item.getInt("id"))
        assertEquals("Steel Horizon", item.getString("displayName"))
        assertTrue(item.getString("sourceUrl").endsWith("/static/media/movie.mp4"))
        // An id the backend does not know ends on the error text instead of details.
        navigate("item_details/999/movies")
        waitForText("Details could not be loaded")
    }

    @Test
    fun seriesEpisodesBySeasonAndContinue() {
        open("item_details/201/series", "Dark Precinct")
        click("SHOW EPISODES")
        waitForText("1. Night Shift")
        // Season buttons switch the episode list, and the episode picked opens the player with
        // zero-based values: Season 2 becomes season 1, and "2. Endgame" becomes episodeIndex 1.
        click("Season 2")
        waitForText("1. Return")
        click("2. Endgame")
        waitForRoute("playSerie?serieId={serieId}&serieName={serieName}&season={season}&episodeIndex={episodeIndex}")
        assertEquals(listOf(201, "Dark Precinct", 1, 1), listOf(arg("serieId"), arg("serieName"), arg("season"), arg("episodeIndex")))
        // With last-watched values in the route, a CONTINUE button appears and passes them on
        // unchanged: season 0, episode 2.
        navigate("item_details/201/series?lastWatchedSeason=0&lastWatchedEpisode=2")
        waitForText("CONTINUE")
        click("CONTINUE")
        waitForRoute("playSerie?serieId={serieId}&serieName={serieName}&season={season}&episodeIndex={episodeIndex}")
        assertEquals(listOf(0, 2), listOf(arg("season"), arg("episodeIndex")))
    }

    @Test
    fun favouriteFlipsTheIdInTheTypesSet() {
        open("item_details/203/series", "Orbit Station")
        click("ADD FAVORITE")
        waitForText("REMOVE FAVORITE")
        // Series favourites are ids stored as strings in the series string set, added and removed
        // by one button whose label flips.
        assertTrue("203" in prefs().getStringSet("series", emptySet())!!)
        click("REMOVE FAVORITE")
        waitForText("ADD FAVORITE")
        assertFalse("203" in prefs().getStringSet("series", emptySet())!!)
    }

    @Test
    fun trailerOnlyForAValidYouTubeLink() {
        // Only YouTube links count as trailers, and the video id is cut from a youtu.be short
        // link.
        assertFalse("https://vimeo.com/123456".isValidYouTubeUrl())
        assertEquals("aqz-KE-bpKQ", extractYouTubeId("https://youtu.be/aqz-KE-bpKQ"))
        open("item_details/101/movies", "Iron Harbor")
        click("TRAILER")
        // The trailer is found by its embed URL, built from that id with autoplay=1 and used as
        // its content description.
        rule.onNodeWithContentDescription("https://www.youtube.com/embed/aqz-KE-bpKQ?autoplay=1").assertExists()
        navigate("item_details/102/movies")
        waitForText("Night Runner")
        rule.onAllNodesWithText("TRAILER").assertCountEquals(0)
    }

    @Test
    fun actorScreenListsTheActorsMoviesAndOpensOne() {
        open("item_details/101/movies", "Iron Harbor")
        // A cast name opens the actor screen, whose movie list leads back to a details route for
        // movie 105, recognised by its cast.
        click("Ava Stone")
        waitForRoute("actor_details/{actorJson}/{type}")
        waitForText("Quiet Rooms")
        click("Quiet Rooms")
        waitForRoute("item_details/{itemId}/{itemType}?fromTmdb={fromTmdb}&lastWatchedSeason={lastWatchedSeason}&lastWatchedEpisode={lastWatchedEpisode}")
        assertEquals(105, arg("itemId"))
        waitForText("Grace Whitfield")
    }
}
