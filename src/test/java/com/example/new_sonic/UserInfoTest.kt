/*
 * Drives the user-info screen after a seeded login: it shows the stored username, expiry date and
 * bouquets, and its logout dialog changes nothing on Cancel, but on Yes it goes to login, removes
 * the five stored login keys and leaves no earlier screen behind.
 */
package com.example.new_sonic

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

class UserInfoTest : AppTestBase() {
    @Test
    fun showsTheLoginAndLogoutClearsItOnlyWhenConfirmed() {
        seedLogin()
        navigate("user_info")
        waitForText("Username: tester")
        rule.onNodeWithText("Expiry date: 2027-12-31").assertExists()
        rule.onNodeWithText("Bouquets: Main, Extra").assertExists()

        rule.onNodeWithText("Logout").performClick()
        rule.onNodeWithText("Cancel").performClick()
        rule.onNodeWithText("Confirm logout").assertDoesNotExist()
        assertEquals("123456", prefs().getString("activation_code", null))

        rule.onNodeWithText("Logout").performClick()
        rule.onNodeWithText("Yes").performClick()
        waitForRoute("login")
        listOf("activation_code", "username", "exp_date", "bouquet_names", "id_bool_map").forEach {
            assertFalse(it, prefs().contains(it))
        }
        // A null previous entry means Back from login cannot return to the logged-in screens.
        rule.runOnUiThread { assertNull(navController().previousBackStackEntry) }
    }
}
