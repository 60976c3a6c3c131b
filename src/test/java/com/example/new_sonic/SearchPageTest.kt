package com.example.new_sonic

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertTrue
import org.junit.Test

class SearchPageTest : AppTestBase() {
    private fun type(text: String) = rule.onNode(hasSetTextAction()).performTextReplacement(text)

    @Test
    fun queryShowsResultsPagesAndEmptyMessage() {
        seedLogin()
        navigate("search/movies")
        type("harbor")
        waitForText("Iron Harbor")
        // The stand-in trims the query, so a blank one matches all 12 movies: the 11th and 12th
        // come from page 2, fetched when the grid's end shows.
        type(" ")
        waitForText("Iron Harbor")
        waitForText("Moon Puppies")
        type("zzz")
        waitForText("No results found.")
        rule.onNode(hasSetTextAction()).performTextClearance()
        advance(1500)
        assertTrue(rule.onAllNodes(androidx.compose.ui.test.hasText("No results found.")).fetchSemanticsNodes().isEmpty())
    }
}
