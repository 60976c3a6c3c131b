/*
 * Builds the app's Compose navigation graph and the activity that hosts it, turning route
 * arguments (plain strings, URL-encoded text and JSON) into the values each screen composable
 * takes. Navigation state makes a round trip: MainActivity pulls a saved wrapper bundle out of its
 * instance state and hands the inner "nav_state" bundle to AppNavigation, which restores it into
 * the NavController. On each later destination change, a listener saves the controller state into
 * a fresh bundle and passes it back through onSaveState, and the activity writes that bundle out
 * in onSaveInstanceState. The channel player route can fall back to JSON kept in SharedPreferences
 * when its list arguments are absent.
 */
package com.example.new_sonic

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.json.JSONObject

// Main NavHost composable for navigation management
@Composable
fun AppNavigation(
    savedState: Bundle? = null,
    onSaveState: (Bundle) -> Unit = {}
) {
    // Remember the NavController to be used throughout the app
    val navController = rememberNavController()

    // Restore navigation state if available
    savedState?.let { state ->
        LaunchedEffect(state) {
            // The effect is keyed on the saved bundle, so the restore runs once for a given bundle
            // and is not repeated on every recomposition.
            navController.restoreState(state)
        }
    }

    // Save navigation state on destination changes
    DisposableEffect(navController) {
        // Runs on every destination change and builds a new wrapper bundle each time, so the
        // activity always holds the state of the latest destination.
        val listener = NavController.OnDestinationChangedListener { controller, _, _ ->
            val bundle = Bundle()
            // When saveState returns null the wrapper stays empty; the activity then finds no
            // "nav_state" entry on its next create and restores nothing.
            controller.saveState()?.let { navState -> bundle.putBundle("nav_state", navState) }
            onSaveState(bundle)
        }
        navController.addOnDestinationChangedListener(listener)
        // Removing the listener when the effect leaves composition, or when navController changes,
        // keeps a stale listener from writing state after this host is gone.
        onDispose {
            navController.removeOnDestinationChangedListener(listener)
        }
    }

    // Set up the NavHost to manage the navigation within the app
    NavHost(
        navController = navController,
        startDestination = "splash_screen", // Set the starting screen for the app
        modifier = Modifier
            .fillMaxSize()
            .systemBarsPadding()
    ) {
        composable("mac_screen") { MacScreen() }
        // Screen composables
        composable("splash_screen") {
            SplashScreen(navController) // Composable for the splash screen
        }
        composable("login") {
            LoginScreen(navController) // Composable for the login screen
        }
        composable("home") {
            HomeScreen(navController) // Composable for the home screen
        }

        // "type" is a required path segment; the two query arguments may be left out and then
        // arrive as null.
        composable(
            route = "categories_screen/{type}?specialService={specialService}&watchProvider={watchProvider}",
            arguments = listOf(
                navArgument("type") { type = NavType.StringType },
                navArgument("specialService") {
                    type = NavType.StringType
                    nullable = true
                    defaultValue = null
                },
                navArgument("watchProvider") {
                    type = NavType.StringType
                    nullable = true
                    defaultValue = null
                }
            )
        ) { backStackEntry ->
            val typeArg = backStackEntry.arguments?.getString("type") ?: ""
            val specialServiceString = backStackEntry.arguments?.getString("specialService")
            val watchProviderString = backStackEntry.arguments?.getString("watchProvider")
            // Besides null and blank values, the literal text "null" is treated as absent, because
            // the fullscreen GIF click navigates here with "specialService=null".
            val specialServiceMap = if (specialServiceString != null && specialServiceString.isNotBlank() && specialServiceString != "null") {
                try {
                    // Malformed JSON makes the JSONObject constructor throw; the error is logged
                    // and the screen gets a null map instead of crashing.
                    toMap(JSONObject(specialServiceString))
                } catch (e: Exception) {
                    Log.e("Navigation", "Error parsing specialService", e)
                    null
                }
            } else {
                null
            }
            CategoriesScreen(
                navController = navController,
                type = typeArg,
                specialService = specialServiceMap,
                watchProvider = watchProviderString
            )
        }

        // Composable for the actor details screen
        composable(
            "actor_details/{actorJson}/{type}",
            arguments = listOf(
                navArgument("actorJson") { type = NavType.StringType },
                navArgument("type") { type = NavType.StringType }
            )
        ) { backStackEntry ->
            val actorJson = backStackEntry.arguments?.getString("actorJson")
            // When the argument is missing, the screen is opened with "movies" as its type.
            val type = backStackEntry.arguments?.getString("type") ?: "movies"
            // Deserialize the actor parameter from JSON string
            val actor = remember(actorJson) {
                // Keyed on the raw JSON string, so the Gson parse runs once per distinct argument
                // and not on every recomposition; a null string makes Gson return null.
                Gson().fromJson(actorJson, Actor::class.java)
            }
            ActorDetailsScreen(navController = navController, actor = actor, type = type)
        }

        // Composable for the item details screen
        composable(
            route = "item_details/{itemId}/{itemType}?fromTmdb={fromTmdb}&lastWatchedSeason={lastWatchedSeason}&lastWatchedEpisode={lastWatchedEpisode}",
            arguments = listOf(
                navArgument("itemId") { type = NavType.IntType },
                navArgument("itemType") { type = NavType.StringType },
                navArgument("fromTmdb") { type = NavType.BoolType; defaultValue = false },
                navArgument("lastWatchedSeason") { type = NavType.StringType; nullable = true; defaultValue = null },
                navArgument("lastWatchedEpisode") { type = NavType.IntType; defaultValue = -1 }
            )
        ) { backStackEntry ->
            val itemId = backStackEntry.arguments?.getInt("itemId") ?: 0
            // A missing itemType argument falls back to "movies"; itemId falls back to 0 only when
            // the arguments bundle itself is null.
            val itemType = backStackEntry.arguments?.getString("itemType") ?: "movies"
            val fromTmdb = backStackEntry.arguments?.getBoolean("fromTmdb") ?: false
            val lastWatchedSeason = backStackEntry.arguments?.getString("lastWatchedSeason")
            // getInt returns the declared default of -1 when the query omits lastWatchedEpisode,
            // so the screen receives -1 rather than null in that case.
            val lastWatchedEpisode = backStackEntry.arguments?.getInt("lastWatchedEpisode")
            ItemDetailsScreen(navController, itemId, itemType, fromTmdb, lastWatchedSeason, lastWatchedEpisode)
        }

        composable(
            route = "fullscreen_gif/{gifPath}/{providerName}",
            arguments = listOf(
                navArgument("gifPath") { type = NavType.StringType },
                navArgument("providerName") { type = NavType.StringType }
            )
        ) { backStackEntry ->
            val gifPath = java.net.URLDecoder.decode(backStackEntry.arguments?.getString("gifPath") ?: "", "utf-8")
            // Both path segments are URL-decoded as UTF-8, so callers must encode them first; for
            // example, an encoded "a%2Fb" becomes "a/b" here.
            val providerName = java.net.URLDecoder.decode(backStackEntry.arguments?.getString("providerName") ?: "", "utf-8")

            // Remembered per navController and providerName so the click handler stays the same
            // object across recompositions.
            val handleGifClick = remember(navController, providerName) {
                {
                    // Opens the categories screen with type "provider", the provider name
                    // re-encoded for the URI and the literal "null" for specialService;
                    // popUpTo("home") without inclusive drops everything above home, and
                    // launchSingleTop avoids stacking a duplicate.
                    navController.navigate("categories_screen/provider?watchProvider=${android.net.Uri.encode(providerName)}&specialService=null") {
                        popUpTo("home") { inclusive = false }
                        launchSingleTop = true
                    }
                    Unit
                }
            }

            ShortVideoScreen(
                gifPath = gifPath,
                onGifClick = handleGifClick
            )
        }



        composable(
            "search/{type}", // Route for the search page with a type argument
            arguments = listOf(navArgument("type") { type = NavType.StringType }) // Argument for type
        ) { backStackEntry ->
            val typeArg = backStackEntry.arguments?.getString("type") ?: ""
            // A missing type becomes an empty string rather than null.
            SearchPage(navController, typeArg)
        }

        composable("user_info") {
            UserInfoScreen(navController = navController)
        }

        composable("settings") {
            // Going "back" navigates to home and pops up to home inclusively, so the old home
            // entry is replaced by a new one instead of being stacked under it.
            val onBack = remember(navController) {
                {
                    navController.navigate("home") {
                        popUpTo("home") { inclusive = true }
                        launchSingleTop = true
                    }
                    Unit
                }
            }
            SettingsScreen(navController, onBack)
        }



        // Every argument is a query parameter, so the route can be opened with any subset of them;
        // categoryId defaults to -1 and isFavoriteOrSearch to false.
        composable(
            route = "playChannel?item={item}&items={items}&category={category}&categoryId={categoryId}&allItems={allItems}&isFavoriteOrSearch={isFavoriteOrSearch}",
            arguments = listOf(
                navArgument("item") { type = NavType.StringType; nullable = true },
                navArgument("items") { type = NavType.StringType; nullable = true },
                navArgument("category") { type = NavType.StringType; nullable = true },
                navArgument("categoryId") { type = NavType.IntType; defaultValue = -1 },
                navArgument("allItems") { type = NavType.StringType; nullable = true },
                navArgument("isFavoriteOrSearch") { type = NavType.BoolType; defaultValue = false }
            )
        ) { backStackEntry ->
            val context = LocalContext.current
            val sharedPreferences =
                context.getSharedPreferences("channel_player_prefs", Context.MODE_PRIVATE)
            val gson = Gson()

            val isFavoriteOrSearch =
                backStackEntry.arguments?.getBoolean("isFavoriteOrSearch") ?: false
            val itemJson = backStackEntry.arguments?.getString("item")
            // Example: with no "items" argument and isFavoriteOrSearch false, the JSON stored
            // under "channel_items" is used; with isFavoriteOrSearch true, the value stays null.
            val itemsJson = backStackEntry.arguments?.getString("items") ?: if (!isFavoriteOrSearch) {
                sharedPreferences.getString("channel_items", null)
            } else {
                null // Do not fallback for favorites or search
            }
            val allItemsJson = backStackEntry.arguments?.getString("allItems") ?: if (!isFavoriteOrSearch) {
                sharedPreferences.getString("channel_all_categories", null)
            } else {
                null // Do not fallback for favorites or search
            }
            val category = backStackEntry.arguments?.getString("category")
            // When the query omits categoryId, getInt gives the declared default of -1.
            val categoryId = backStackEntry.arguments?.getInt("categoryId")





            // Deserialize item and items using Gson
            val itemMap = itemJson?.let {
                try {
                    // The anonymous TypeToken subclass captures the generic map type at runtime;
                    // values typed Any come back as Gson's default types, such as Double for JSON
                    // numbers.
                    val type = object : TypeToken<java.util.HashMap<String, Any>>() {}.type
                    gson.fromJson<java.util.HashMap<String, Any>>(
                        it,
                        type
                    )
                } catch (e: Exception) {
                    // An unparseable item becomes null instead of crashing navigation. The player
                    // receives a null item in that case; the cause goes to the log.
                    Log.e("AppNavigation", "Item JSON could not be read", e)
                    null
                }
            }

            // A parse failure here yields null with nothing logged, unlike the item parse above.
            val itemsList = itemsJson?.let {
                try {
                    val type = object : TypeToken<java.util.ArrayList<Any>>() {}.type
                    gson.fromJson<java.util.ArrayList<Any>>(
                        it,
                        type
                    )
                } catch (e: Exception) {
                    null // Silent error handling
                }
            }

            // Parsed the same way as the items list; the result may be null when the JSON is
            // absent or cannot be parsed.
            val categoriesList = allItemsJson?.let {
                try {
                    val type = object : TypeToken<java.util.ArrayList<Any>>() {}.type
                    gson.fromJson<java.util.ArrayList<Any>>(
                        it,
                        type
                    )
                } catch (e: Exception) {
                    null // Silent error handling
                }
            }

            // Any of item, items and categories may be null when they reach the player.
            ComposePlayer(
                item = itemMap,
                category = category,
                categoryId = categoryId,
                items = itemsList,
                categories = categoriesList,
                navController = navController
            )
        }

        composable(
            "playMovie?item={item}", // Route for playing a movie
            arguments = listOf(navArgument("item") { type = NavType.StringType }) // Argument for the movie/series item
        ) { backStackEntry ->
            val json = backStackEntry.arguments?.getString("item")
            // Deserialize the item parameter
            val itemMap = try {
                if (json != null) {
                    val type = object : TypeToken<HashMap<String, Any>>() {}.type
                    Gson().fromJson<HashMap<String, Any>>(json, type) ?: hashMapOf()
                } else hashMapOf()
            } catch (e: Exception) {
                hashMapOf<String, Any>()
            }
            // Logs the whole parsed item at debug level.
            Log.d("itemMap movie", "Parsed itemMap: $itemMap")
            ComposeMovies(item = itemMap, navController = navController)
        }

        // serieId and serieName are required; season and episodeIndex start at 0 when the query
        // omits them.
        composable(
            "playSerie?serieId={serieId}&serieName={serieName}&season={season}&episodeIndex={episodeIndex}", // Route for playing a series episode
            arguments = listOf(
                navArgument("serieId") { type = NavType.IntType },
                navArgument("serieName") { type = NavType.StringType },
                navArgument("season") { type = NavType.IntType; defaultValue = 0 },
                navArgument("episodeIndex") { type = NavType.IntType; defaultValue = 0 }
            )
        ) { backStackEntry ->
            val serieId = backStackEntry.arguments?.getInt("serieId") ?: 0
            // The ?: fallbacks apply only when the arguments bundle itself is null; the declared
            // defaults cover omitted query values.
            val serieName = backStackEntry.arguments?.getString("serieName") ?: ""
            val season = backStackEntry.arguments?.getInt("season") ?: 0
            val episodeIndex = backStackEntry.arguments?.getInt("episodeIndex") ?: 0
            ComposeEpisodes(
                serieId = serieId,
                serieName = serieName,
                initialSeason = season,
                initialEpisodeIndex = episodeIndex,
                navController = navController
            )
        }

        composable("favorite") {
            FavoritesScreen(navController = navController)
        }

        // categoryId is a required integer path segment, and the -1 fallback below applies only
        // when the arguments bundle is null.
        composable(
            route = "demo_channels/{categoryId}",
            arguments = listOf(navArgument("categoryId") { type = NavType.IntType })
        ) { backStackEntry ->
            val categoryId = backStackEntry.arguments?.getInt("categoryId") ?: -1
            unnamed.DemoChannelsScreen(navController = navController, categoryId = categoryId)
        }
    }


}

// The app's start: shows AppNavigation and hands it back the navigation state saved before a
// recreation.
class MainActivity : ComponentActivity() {
    /**
     * Latest wrapper bundle from AppNavigation's callback; it is null until a saved state is
     * restored or the first destination change reports back.
     */
    private var navState: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The outer bundle sits under "app_navigation" and the NavController state inside it under
        // "nav_state"; either lookup may yield null, and then no restore is attempted.
        navState = savedInstanceState?.getBundle("app_navigation")
        val restored = navState?.getBundle("nav_state")
        setContent {
            MaterialTheme {
                // The callback replaces navState on each destination change, so
                // onSaveInstanceState writes out the most recent state.
                AppNavigation(savedState = restored, onSaveState = { navState = it })
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // When navState is null, nothing is written, and the next onCreate finds no bundle and
        // starts from the splash screen.
        navState?.let { outState.putBundle("app_navigation", it) }
    }
}
