/*
 * Checks that the favourites screen reads all three stores (a JSON id array for channels, string
 * sets of ids for movies and series), lists their titles and opens a movie's details, and that
 * empty stores show a message.
 */
package com.example.new_sonic

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test

class FavoritesScreenTest : AppTestBase() {
    @Test
    fun seededFavoritesShowAndOpen() {
        seedLogin()
        prefs().edit().putString("channelsFavorite", "[301]").putStringSet("movies", setOf("101"))
            .putStringSet("series", setOf("201")).commit()
        navigate("favorite")
        listOf("Channels", "Metro News 24", "Movies", "Iron Harbor").forEach { waitForText(it) }
        rule.onNodeWithText("Iron Harbor").performClick()
        advance(300)
        rule.runOnUiThread {
            val args = navController().currentBackStackEntry?.arguments
            assertEquals("movies", args?.getString("itemType"))
            // The details route receives the movie id as an Int argument and its type as movies.
            assertEquals(101, args?.getInt("itemId"))
        }
    }

    @Test
    fun noFavoritesShowsMessage() {
        seedLogin()
        navigate("favorite")
        waitForText("No items in favorites")
    }
}
