/*
 * Covers the login screen: a code the backend refuses shows a toast without saving the code or
 * stacking a second login, and the device info dialog lists identifiers under their keys.
 */
package com.example.new_sonic

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTestBase() {
    @Test
    fun refusedCodeShowsTheMessageAndStaysOnASingleLogin() {
        waitForRoute("login")
        rule.onNode(hasSetTextAction()).performTextInput("424242")
        rule.onNodeWithText("Login").performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Activation code not valid" }
        advance(500)
        assertEquals("login", route())
        // No entry below login means the refusal did not push a new copy of the login route.
        rule.runOnUiThread { assertNull(navController().previousBackStackEntry) }
        assertNull(prefs().getString("activation_code", null))
    }

    @Test
    fun deviceInfoListsEveryIdentifierByKey() {
        waitForRoute("login")
        rule.onNodeWithText("Device info").performClick()
        waitForText("utils_wlan0:", substring = true)
        // performScrollToKey brings the lazy list's item keyed ro_wifi into composition, so an
        // item not yet on screen can be checked.
        rule.onNode(hasScrollAction()).performScrollToKey("ro_wifi")
        waitForText("ro_wifi:", substring = true)
    }
}
