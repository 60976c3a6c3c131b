/*
 * Loads one movie or series by id and shows it: a LaunchedEffect fetches the item map with the
 * home's category ids for its type, and a spinner shows until the fetch returns. An empty result
 * shows the back card with an error text. Any other result is converted once by mapToMediaItem and
 * laid out as the sections of one LazyColumn. The episodes toggle, fetched episodes, chosen season
 * and favorite flag are held here, above the lazy items, and handed to the section builders, so
 * they keep their values while their items scroll off and back.
 */
package com.example.new_sonic

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

/**
 * Details of a movie or series: back card, poster and actions, the episodes (series), cast and
 * similar items. fromTmdb is accepted for the route but changes nothing here.
 */
@Composable
fun ItemDetailsScreen(
    navController: NavController,
    itemId: Int,
    itemType: String,
    fromTmdb: Boolean,
    lastWatchedSeason: String?,
    lastWatchedEpisode: Int?
) {
    val context = LocalContext.current
    // Checked once for the screen's lifetime; it picks the larger TV padding and is passed to
    // every section.
    val isTV = remember { isTvDevice(context) }
    val apiService = remember { ApiService(context) }
    val coroutineScope = rememberCoroutineScope()
    val (movieIds, seriesIds, _) = rememberCategoryIds()
    // Only the movie or series list is used; a type other than "series" is fetched with the movie
    // ids.
    val ids = if (itemType == "series") seriesIds else movieIds
    // The route gives -1 when no episode was passed.
    val lastEpisode = lastWatchedEpisode?.takeIf { it >= 0 }

    // null while loading; an empty map when the server has no such item.
    var loaded by remember(itemId, itemType) { mutableStateOf<Map<String, Any?>?>(null) }
    // Keyed on ids too, so the item is fetched again when the home's id lists change, e.g. once
    // they finish loading. Changing itemId or itemType also resets loaded to null through its
    // remember keys, which brings the spinner back.
    LaunchedEffect(itemId, itemType, ids) {
        loaded = if (itemType == "series") apiService.getSeriesDetails(itemId, ids) else apiService.getMovieDetails(itemId, ids)
    }
    // Keyed on itemId only, so opening another item closes the episodes list and returns to the
    // first season.
    val showEpisodes = remember(itemId) { mutableStateOf(false) }
    val episodesData = remember(itemId) { mutableStateOf<Map<String, List<Map<String, Any>>>?>(null) }
    val selectedSeasonIndex = remember(itemId) { mutableIntStateOf(0) }
    // The string set in AppPrefs under the lowercased type holds ids as strings; the item is a
    // favorite when its id, e.g. "42", is in that set.
    val isFavorite = remember(itemId, itemType) {
        val favorites = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getStringSet(itemType.lowercase(), emptySet())
        mutableStateOf(favorites?.contains(itemId.toString()) == true)
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        val item = loaded
        when {
            item == null -> CircularProgressIndicator(Modifier.align(Alignment.Center))
            item.isEmpty() -> Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                ItemDetailsCardContent(navController, isTV).Content()
                Text("Details could not be loaded", color = Color.White)
            }
            else -> {
                // Remembered by the map, so the conversion runs again only when a new map arrives.
                val details = remember(item) { mapToMediaItem(item) }
                LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(if (isTV) 32.dp else 16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    item { ItemDetailsCardContent(navController, isTV).Content() }
                    item {
                        // Receives the episode and favorite states shared with the rows below; the
                        // returned content is invoked at once with this item's scope.
                        ItemDetailsLazyItemContent(
                            details, isTV, itemType, lastEpisode, lastWatchedSeason, navController, itemId,
                            coroutineScope, apiService, context, showEpisodes, episodesData, isFavorite
                        )(this)
                    }
                    // All three conditions must hold, so turning the toggle on before the episodes
                    // are set shows nothing yet.
                    if (itemType == "series" && showEpisodes.value && episodesData.value != null) {
                        item { with(EpisodesItemContent(details, isTV, navController, itemId, episodesData, selectedSeasonIndex)) { Content() } }
                    }
                    if (details.actors.isNotEmpty()) {
                        item { with(ItemDetailsCastItemContent(details.actors, isTV, navController, itemType)) { invoke() } }
                    }
                    // An empty cast or similar list drops its whole section, heading included.
                    if (details.similar.isNotEmpty()) {
                        item {
                            Text("SIMILAR", color = Color.White, style = MaterialTheme.typography.headlineSmall)
                            val similarContent = ItemDetailsSimilarItemContent(details.similar, isTV, itemType, navController)
                            LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                // The similar builder is created once for the row and called with
                                // each index.
                                items(details.similar.size) { index -> with(similarContent) { invoke(index) } }
                            }
                        }
                    }
                }
            }
        }
    }
}
