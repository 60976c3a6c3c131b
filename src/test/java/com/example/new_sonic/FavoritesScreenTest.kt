package com.example.new_sonic

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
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
        // The series row lies below the screen: scroll the page's column to it.
        rule.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText("Dark Precinct"))
        waitForText("Series")
        rule.onNodeWithText("Dark Precinct").performClick()
        advance(300)
        assertEquals("series", navController().currentBackStackEntry?.arguments?.getString("itemType"))
        assertEquals("201", navController().currentBackStackEntry?.arguments?.getString("itemId"))
    }

    @Test
    fun noFavoritesShowsMessage() {
        seedLogin()
        navigate("favorite")
        waitForText("No items in favorites")
    }
}
