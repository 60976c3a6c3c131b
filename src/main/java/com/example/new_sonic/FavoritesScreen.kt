/*
 * Loads the user's saved favorite channels, movies and series and shows them as titled horizontal
 * rows. On first composition a launched effect reads the stored ids through loadFavorites, then
 * passes them with the catalogue id lists from rememberCategoryIds to fetchDetails, which asks
 * ApiService for each item's details. Both steps run on the IO dispatcher, and their results land
 * in remembered state that switches the screen between a spinner, an empty message and the lists.
 * navigateToChannelPlayerFavSearch turns a channel and its sibling list into an encoded route for
 * the channel player.
 */
package com.example.new_sonic

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

@Composable
fun FavoritesScreen(navController: NavController) {
    val context = LocalContext.current
    // Cached with remember so the device check runs once while the screen stays composed; the flag
    // then picks TV or phone layouts further down.
    val isTV = remember { isTvDevice(context) }
    val scope = rememberCoroutineScope()
    // Kept across recompositions so one ApiService instance serves the whole fetch.
    val apiService = remember { ApiService(context) }
    // The three lists are only forwarded to fetchDetails as the catalogues each category is looked
    // up against.
    val (moviesIds, seriesIds, channelsIds) = rememberCategoryIds()

    // State variables
    var favoriteChannels by remember { mutableStateOf<List<Int>>(emptyList()) }
    var favoriteMovies by remember { mutableStateOf<List<Int>>(emptyList()) }
    var favoriteSeries by remember { mutableStateOf<List<Int>>(emptyList()) }
    // Keyed by item id; the id lists above still decide display order, and these maps only supply
    // each item's fields.
    var channelDetails by remember { mutableStateOf<Map<Int, Map<String, Any?>>>(emptyMap()) }
    var movieDetails by remember { mutableStateOf<Map<Int, Map<String, Any?>>>(emptyMap()) }
    var seriesDetails by remember { mutableStateOf<Map<Int, Map<String, Any?>>>(emptyMap()) }
    // Starts true so the first frame shows the spinner instead of the empty message.
    var isLoading by remember { mutableStateOf(true) }

    // Efecto para cargar datos
    LaunchedEffect(Unit) {
        // Keyed on Unit, so this runs once when the screen enters composition, not on
        // recomposition; the finally clears isLoading even after an exception, so the spinner
        // cannot stay up.
        try {
            val (channels, movies, series) = loadFavorites(context)
            // Ids are published before details arrive. If fetchDetails falls back to empty maps,
            // the rows still render, just without details.
            favoriteChannels = channels
            favoriteMovies = movies
            favoriteSeries = series

            // Obtener detalles completos de cada categoría
            val (channelsDetails, moviesDetails, fetchedSeriesDetails) = fetchDetails(
                context, apiService, moviesIds, seriesIds, channelsIds,
                channels, movies, series
            )

            channelDetails = channelsDetails
            movieDetails = moviesDetails
            seriesDetails = fetchedSeriesDetails
        } catch (e: Exception) {
            Log.e("FavoritesScreen", "Error loading favorites", e)
        } finally {
            isLoading = false
        }
    }

    // Recomputed on every recomposition; true only when all three lists are empty, including after
    // a failed load.
    val noFavorites = favoriteSeries.isEmpty() &&
            favoriteChannels.isEmpty() &&
            favoriteMovies.isEmpty()

    Box(modifier = Modifier.fillMaxSize()) {
        // Fondo de pantalla
        Image(
            painter = painterResource(id = R.drawable.home_background),
            contentDescription = "Background",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // Transparent containers on the Scaffold and app bar let the background image show
        // through.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { FavoritesTopBarTitle() },
                    navigationIcon = { FavoritesTopBarNavigationIcon(navController, isTV) },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = Color.Transparent
                    )
                )
            },
            containerColor = Color.Transparent
        ) { paddingValues ->
            when {
                // Branch order matters: isLoading must come before noFavorites, or the empty initial
                // lists would show the "No items" message.
                isLoading -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(color = Color.Red)
                    }
                }

                noFavorites -> {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 16.dp)
                            .padding(top = 48.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = "No items in favorites",
                            color = Color.White,
                            fontSize = 16.sp
                        )
                        Text(
                            text = "Please add some elements!",
                            color = Color.White,
                            fontSize = 16.sp
                        )
                    }
                }

                else -> {
                    // Each non-empty category adds two lazy items, a header and then its row. With
                    // 2 channels, no movies and 3 series, the column holds four items, ordered
                    // channels before series.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(horizontal = 16.dp)
                            .padding(top = 48.dp)
                    ) {
                        // Sección de Canales
                        if (favoriteChannels.isNotEmpty()) {
                            item { FavoritesChannelsHeader() }
                            item {
                                FavoritesChannelsList(
                                    isTV = isTV,
                                    favoriteChannels = favoriteChannels,
                                    channelDetails = channelDetails,
                                    navController = navController
                                )
                            }
                        }

                        // Sección de Películas
                        if (favoriteMovies.isNotEmpty()) {
                            item { FavoritesMoviesHeader() }
                            item {
                                FavoritesMoviesList(
                                    isTV = isTV,
                                    favoriteMovies = favoriteMovies,
                                    movieDetails = movieDetails,
                                    navController = navController
                                )
                            }
                        }

                        // Sección de Series
                        if (favoriteSeries.isNotEmpty()) {
                            item { FavoritesSeriesHeader() }
                            item {
                                FavoritesSeriesList(
                                    isTV = isTV,
                                    favoriteSeries = favoriteSeries,
                                    seriesDetails = seriesDetails,
                                    navController = navController
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun SectionTitle(title: String) {
    // The title text is painted with a two-colour horizontal gradient brush instead of a solid
    // colour.
    Text(
        text = title,
        modifier = Modifier.padding(16.dp),
        fontSize = 24.sp,
        fontWeight = FontWeight.Bold,
        style = TextStyle(
            brush = Brush.horizontalGradient(
                colors = listOf(
                    Color(0xFFB388FF),
                    Color(0xFF81D4FA)
                )
            )
        )
    )
}

/**
 * Generic horizontal row: each element is wrapped in a fixed-size rounded box and drawn by the
 * caller's itemCard lambda.
 */
@Composable
fun <T> HorizontalItemList(
    items: List<T>,
    isTv: Boolean,
    itemCard: @Composable (T) -> Unit
) {
    LazyRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        contentPadding = PaddingValues(vertical = 16.dp)
    ) {
        // Built once per row and shared by every card. TV cards are 200×240 dp and phone cards
        // 120×180 dp, and clipping gives the card content 12 dp rounded corners.
        val cardModifier = Modifier
            .width(if (isTv) 200.dp else 120.dp)
            .height(if (isTv) 240.dp else 180.dp)
            .clip(RoundedCornerShape(12.dp))
        items(items) { item ->
            Box(modifier = cardModifier) {
                itemCard(item)
            }
        }
    }
}

/**
 * Channels are stored as a JSON array string, but movies and series are stored as string sets. A
 * set has no defined order, so movie and series order is not guaranteed to match the order they
 * were added. Non-numeric set entries are dropped, so {"12", "x"} yields [12].
 */
suspend fun loadFavorites(context: Context): Triple<List<Int>, List<Int>, List<Int>> {
    return withContext(Dispatchers.IO) {
        val prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        // A missing key falls back to "[]", which parses to an empty list.
        val favoriteChannelsJson = prefs.getString("channelsFavorite", "[]") ?: "[]"
        val favoriteChannels = parseIds(favoriteChannelsJson)

        val favoriteMovies = prefs.getStringSet("movies", emptySet())
            ?.mapNotNull { it.toIntOrNull() } ?: emptyList()

        val favoriteSeries = prefs.getStringSet("series", emptySet())
            ?.mapNotNull { it.toIntOrNull() } ?: emptyList()

        Log.d("FavoritesLoader", "Movies: $favoriteMovies")
        Log.d("FavoritesLoader", "Series: $favoriteSeries")
        Log.d("FavoritesLoader", "Channels: $favoriteChannels")

        Triple(favoriteChannels, favoriteMovies, favoriteSeries)
    }
}

/**
 * Reads each array element as a string and converts it to Int, so ["3", "a", 4] gives [3, 4]. Bad
 * elements are skipped one by one, while malformed JSON as a whole yields an empty list.
 */
private fun parseIds(jsonString: String): List<Int> {
    return try {
        val jsonArray = JSONArray(jsonString)
        (0 until jsonArray.length()).mapNotNull {
            try {
                jsonArray.getString(it).toInt()
            } catch (e: Exception) {
                null
            }
        }
    } catch (e: Exception) {
        emptyList()
    }
}

/**
 * Looks up one item per id, one after another, on the IO dispatcher. A single exception from any
 * lookup discards all three maps and returns empty ones. With duplicate ids, the later lookup's
 * value wins in the map.
 */
suspend fun fetchDetails(
    context: Context,
    apiService: ApiService,
    moviesIds: List<Int>,
    seriesIds: List<Int>,
    channelsIds: List<Int>,
    channels: List<Int>,
    movies: List<Int>,
    series: List<Int>
): Triple<Map<Int, Map<String, Any?>>, Map<Int, Map<String, Any?>>, Map<Int, Map<String, Any?>>> {
    return withContext(Dispatchers.IO) {
        try {
            Log.d("FetchDetails-Channels", "Channels list: $channels")
            Log.d("FetchDetails-Movies", "Movies list: $movies")
            Log.d("FetchDetails-Series", "Series list: $series")

            // Channels whose details come back null are left out of the map, so the UI receives no
            // entry for them.
            val channelsDetails = channels.mapNotNull { id ->
                apiService.getChannelDetails(id)?.let { id to it }
            }.toMap()
            // Unlike channels, movies and series keep an entry for every id, holding whatever
            // ApiService returns.
            val moviesDetails = movies.associate { id ->
                id to apiService.getMovieDetails(id, moviesIds)
            }
            val seriesDetails = series.associate { id ->
                id to apiService.getSeriesDetails(id, seriesIds)
            }

            Log.d("FetchDetails-Channels", "Channels list: $channelsDetails")
            Log.d("FetchDetails-Movies", "Movies list: $moviesDetails")
            Log.d("FetchDetails-Series", "Series list: $seriesDetails")

            Triple(channelsDetails, moviesDetails, seriesDetails)
        } catch (e: Exception) {
            Log.e("FetchDetails-Error", "Failed to fetch details", e)
            Triple(emptyMap(), emptyMap(), emptyMap())
        }
    }
}

/**
 * Serialises the chosen channel and the list it belongs to as JSON and navigates to the channel
 * player with the favorites/search flag set. Any failure is only logged, and no navigation
 * happens.
 */
fun navigateToChannelPlayerFavSearch(
    navController: NavController,
    item: Map<String, Any?>,
    categoryName: String,
    items: List<Map<String, Any?>>,
    categoryId: Int
) {
    try {
        val itemsCopy = ArrayList(items)

        // Gson turns the field maps into JSON text so they can travel inside the route string.
        val itemJson = Gson().toJson(item)
        val itemsJson = Gson().toJson(itemsCopy)

        // Each JSON and text argument goes through Uri.encode so characters such as &, ? or /
        // inside the data cannot break the route's query parsing. categoryId is numeric and is
        // inserted as is.
        val route = "playChannel?item=${Uri.encode(itemJson)}&items=${Uri.encode(itemsJson)}" +
                "&category=${Uri.encode(categoryName)}&categoryId=$categoryId&isFavoriteOrSearch=true"
        navController.navigate(route)
    } catch (e: Exception) {
        Log.e("Navigation", "Failed to navigate to channel player: ${e.message}")
    }
}
