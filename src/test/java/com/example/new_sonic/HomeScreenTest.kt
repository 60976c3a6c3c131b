/*
 * Exercises the home screen at 1280×720 dp. After login it shows the expiry date and rows, opens a
 * watch provider's categories, asks for a mature-content PIN when none is stored, and confirms
 * before exiting on back.
 */
package com.example.new_sonic

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@Config(qualifiers = "w1280dp-h720dp")
class HomeScreenTest : AppTestBase() {
    /**
     * onAllNodes is used so that an absent text gives an empty list instead of a failed assertion.
     */
    private fun gone(text: String) = rule.onAllNodes(androidx.compose.ui.test.hasText(text)).fetchSemanticsNodes().isEmpty()

    @Test
    fun loadsRowsAndExpiryAndOpensAProvider() {
        seedLogin()
        waitForText("Expires: 2027-12-31")
        waitForText("Primewave")
        rule.onNodeWithText("Search Series").assertExists()
        rule.onNodeWithText("Primewave").performClick()
        waitForText("Thriller")
        assertEquals("categories_screen/{type}?specialService={specialService}&watchProvider={watchProvider}", route())
        // The provider name travels as the watchProvider argument of the categories route.
        rule.runOnUiThread { assertEquals("Primewave", navController().currentBackStackEntry?.arguments?.getString("watchProvider")) }
    }

    @Test
    fun pinOfFourCharactersIsSavedAndAShorterOneRefused() {
        seedLogin(route = "login")
        // The PIN key is removed before going home, so home opens with no PIN stored and shows the
        // PIN prompt.
        prefs().edit().remove("mature_content_pin").commit()
        navigate("home")
        waitForText("Set a PIN for mature content")
        rule.onNode(hasSetTextAction()).performTextReplacement("12")
        rule.onNodeWithText("Save").performClick()
        // Two digits fail the four-digit minimum: a toast explains and nothing is stored.
        assertEquals("PIN must be at least 4 digits", ShadowToast.getTextOfLatestToast())
        assertNull(prefs().getString("mature_content_pin", null))
        // The padded entry is stored trimmed, as 4321, and the prompt closes.
        rule.onNode(hasSetTextAction()).performTextReplacement(" 4321 ")
        rule.onNodeWithText("Save").performClick()
        advance(200)
        assertEquals("4321", prefs().getString("mature_content_pin", null))
        assertTrue(gone("Set a PIN for mature content"))
    }

    @Test
    fun backAsksBeforeExiting() {
        seedLogin()
        waitForText("Expires: 2027-12-31")
        // Back goes through the activity's dispatcher on the UI thread, then the clock moves 200
        // ms so the exit dialog can appear.
        val back = { rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }; advance(200) }
        back()
        rule.onNodeWithText("Cancel").performClick()
        advance(200)
        assertTrue(gone("Do you want to exit the app?"))
        // Cancel only closes the dialog; the activity keeps running until Exit is chosen.
        assertTrue(!rule.activity.isFinishing)
        back()
        rule.onNodeWithText("Exit").performClick()
        assertTrue(rule.activity.isFinishing)
    }
}
