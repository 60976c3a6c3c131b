/*
 * Tests the settings screen, opened after login before each test: toggling a bouquet, reordering
 * movie categories, picking the player type and choosing a server URL, each checked in the
 * preference it writes. click waits 300 ms after each tap so the screen settles before the next
 * step.
 */
package com.example.new_sonic

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.semantics.SemanticsProperties
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class SettingsTest : AppTestBase() {
    @Before
    fun open() {
        seedLogin()
        navigate("settings")
    }

    private fun click(text: String) {
        rule.onNodeWithText(text).performClick()
        advance(300)
    }

    @Test
    fun switchingABouquetOffSavesIt() {
        waitForText("Extra")
        // One tap switches bouquet 2 off, and Save writes every bouquet as a JSON object mapping
        // id to Boolean.
        click("Extra")
        click("Save")
        assertEquals(mapOf("1" to true, "2" to false), org.json.JSONObject(prefs().getString("id_bool_map", null)!!).toMap())
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun movedCategoryOrderIsSavedAndShownAgain() {
        click("Category Order")
        waitForText("Comedy")
        // Down on the first category swaps Action and Comedy, so the saved movie order becomes
        // [2,1,3,4].
        rule.onAllNodesWithContentDescription("Down")[0].performClick()
        click("Save")
        assertEquals("[2,1,3,4]", prefs().getString("category_order_movies", null))
        // Switching tabs and back shows the saved order, with Comedy now above Action.
        click("Series")
        waitForText("Crime Series")
        click("Movies")
        waitForText("Comedy")
        // Nodes come back in semantics order, so this text list follows the on-screen order.
        val shown = rule.onAllNodes(hasText("Action").or(hasText("Comedy"))).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.Text].first().text }
        assertEquals(listOf("Comedy", "Action"), shown)
    }

    @Test
    fun playerTypeChoiceIsStored() {
        click("Player Type")
        click("VLC")
        assertEquals(PlayerType.VLC_PLAYER, PlayerPreferences.getPlayerType(context))
        click("ExoPlayer")
        assertEquals(PlayerType.EXO_PLAYER, PlayerPreferences.getPlayerType(context))
        rule.onAllNodesWithContentDescription("Back")[0].performClick()
        waitForRoute("home")
    }

    @Test
    fun choosingAServerUrlSavesIt() {
        click("URLs List")
        waitForText("Backup", substring = true)
        click("Backup: https://backup.media.example")
        // The selected server is stored by its id, 2 for Backup.
        assertEquals(2, prefs().getInt("selected_url_id", -1))
    }
}
