/*
 * Drives the categories screen end to end. Each test seeds a login, opens a categories route,
 * clicks its way through, and checks the text shown, the route reached or the prefs written. The
 * helpers poll by idling the main looper between checks.
 */
package com.example.new_sonic

import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * A wide 1280x720dp window gives the landscape layout that the x positions below are compared in.
 */
@Config(qualifiers = "w1280dp-h720dp")
class CategoriesScreenTest : AppTestBase() {
    /**
     * Searches the merged tree, unlike waitForText, which uses the unmerged one.
     */
    private fun shown(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    /**
     * The left edge of the text in root coordinates. This fails unless exactly one node matches.
     */
    private fun x(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.left

    /**
     * Matches a prefix because routes with arguments continue past their name. It idles only the
     * main looper and does not move the compose clock.
     */
    private fun waitForRoutePrefix(prefix: String) = rule.waitUntil(15_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(5)
        route()?.startsWith(prefix) == true
    }

    /**
     * Goes through the dispatcher, so the most recently added back handler answers first.
     */
    private fun back() {
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        advance(300)
    }

    @Test
    fun movieCategoryShowsItsItemsAndOpensDetails() {
        seedLogin()
        navigate("categories_screen/movies")
        waitForText("Action")
        rule.onNodeWithText("Action").performClick()
        waitForText("Iron Harbor")
        rule.onNodeWithText("Iron Harbor").performClick()
        waitForRoutePrefix("item_details")
        // The clicked item's id must arrive as the itemId argument.
        rule.runOnUiThread { assertEquals(101, navController().currentBackStackEntry?.arguments?.getInt("itemId")) }
    }

    @Test
    fun onATvTheChosenCategorysFirstCardHoldsTheFocus() {
        tv()
        seedLogin()
        navigate("categories_screen/movies")
        waitForText("Action")
        rule.onAllNodesWithText("Action").onFirst().performClick() // the TV's carousel repeats its cards
        waitForText("Iron Harbor")
        advance(1_000) // the chosen tab takes the focus first
        rule.onNodeWithText("Iron Harbor").assertIsFocused()
    }

    @Test
    fun categoriesFollowBouquetsAndSavedOrder() {
        seedLogin()
        // The map turns bouquet 2 off, and the saved order is [2,1]. The test expects Comedy
        // before Action, and two categories hidden.
        prefs().edit().putString("id_bool_map", """{"1":true,"2":false}""").putString("category_order_movies", "[2,1]").commit()
        navigate("categories_screen/movies")
        waitForText("Comedy")
        assertTrue(x("Comedy") < x("Action"))
        assertTrue(!shown("Drama") && !shown("Kids Movies"))
    }

    @Test
    fun channelPlaysWithItsListsKept() {
        seedLogin()
        navigate("categories_screen/channels")
        waitForText("News")
        rule.onNodeWithText("News").performClick()
        waitForText("World Report")
        rule.onNodeWithText("World Report").performClick()
        waitForRoutePrefix("playChannel")
        val kept = prefs("channel_player_prefs")
        // Playing a channel keeps its item list and the full category list in
        // channel_player_prefs.
        assertTrue(kept.getString("channel_items", "")!!.contains("Metro News 24"))
        assertTrue(kept.getString("channel_all_categories", "")!!.contains("Sports"))
    }

    @Test
    fun providerGenreAndSpecialServiceShowTheirItems() {
        seedLogin()
        navigate("categories_screen/provider?watchProvider=Streamflix")
        waitForText("Thriller")
        rule.onNodeWithText("Thriller").performClick()
        waitForText("Iron Harbor")
        // Uri.encode keeps the JSON's braces, quotes and colon together as one query value.
        navigate("categories_screen/special_service?specialService=" + Uri.encode("""{"id":3,"name":"Kids Zone"}"""))
        waitForText("Animated Series")
        assertTrue(!shown("Action"))
    }

    @Test
    fun introClickOpensTheProviderCategories() {
        seedLogin()
        // The full video URL is encoded so that its slashes stay inside one path segment.
        navigate("fullscreen_gif/${Uri.encode(context.getString(R.string.server_base_url) + "/static/providers/streamflix_intro.mp4")}/Streamflix")
        advance(500)
        // The first clickable node is taken as the intro's click target.
        rule.onAllNodes(hasClickAction()).onFirst().performClick()
        waitForText("Thriller")
        rule.runOnUiThread { assertEquals("Streamflix", navController().currentBackStackEntry?.arguments?.getString("watchProvider")) }
    }

    @Test
    fun demoAccountListsAndPlaysTheCategoryChannels() {
        seedLogin(demo = true)
        navigate("categories_screen/channels")
        waitForText("Sports")
        rule.onNodeWithText("Sports").performClick()
        waitForText("Court Side")
        // A demo account goes through demo_channels instead of the usual list.
        assertTrue(route()!!.startsWith("demo_channels"))
        rule.onNodeWithText("Court Side").performClick()
        waitForRoutePrefix("playChannel")
    }

    @Test
    fun backClosesDrawerThenCategoryThenScreen() {
        seedLogin()
        navigate("categories_screen/movies")
        waitForText("Action")
        rule.onNodeWithText("Action").performClick()
        waitForText("Iron Harbor")
        // The number of clickable nodes is used to tell whether the drawer is open, because
        // opening it adds clickable nodes.
        val clickable = { rule.onAllNodes(hasClickAction()).fetchSemanticsNodes().size }
        val closed = clickable()
        rule.onNodeWithText("LL").performClick()
        advance(200)
        assertTrue(clickable() > closed)
        // Each back press undoes one layer: first the drawer, then the chosen category, then the
        // screen itself, which returns to home.
        back()
        assertTrue(clickable() == closed && shown("Iron Harbor"))
        back()
        assertTrue(!shown("Iron Harbor") && shown("Comedy"))
        back()
        assertEquals("home", route())
    }
}
