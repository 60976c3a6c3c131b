/*
 * Renders one search result cell in a lazy grid, choosing the card from the lowercased type string
 * and wiring its click to navigation. The class is itself a composable lambda that takes the grid
 * item scope and an index, and it reads the result map at that index from the shared snapshot
 * list. Movie and series results go through mapToMediaItem and navigate to an item_details route
 * built from the result's id. Channel results pass the raw map, the current search text, the whole
 * result list and -1 to navigateToChannelPlayerFavSearch.
 */
package com.example.new_sonic

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

/**
 * Grid cell of the search page: shows a movie, series or channel card depending on [type].
 */
class SearchPageItemContent(
    private val searchResults: SnapshotStateList<Map<String, Any>>,
    private val type: String,
    private val navController: NavController,
    private val isTV: Boolean,
    private val searchText: MutableState<String>
) : @Composable (LazyGridItemScope, Int) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyGridItemScope, index: Int) {
        // The index must be within the bounds of searchResults, or list access throws. Reading
        // from the snapshot list here lets the cell recompose when the list changes.
        val item = searchResults[index]
        Box(
            modifier = Modifier
                .padding(2.dp)
                .aspectRatio(0.9f),
            contentAlignment = Alignment.TopStart
        ) {
            // Lowercasing lets "Movies" or "MOVIES" match. Any other type matches no branch, which
            // leaves the padded box empty.
            when (type.lowercase()) {
                "movies" -> {
                    val movie = mapToMediaItem(item)
                    // The click lambda is remembered with navController and item as keys, so it is
                    // rebuilt only when one of them changes.
                    val onMovieClick = remember(navController, item) {
                        {
                            // The id is read from the raw map, not from the converted item. If the
                            // id is 42, the route becomes item_details/42/movies, and a missing id
                            // turns into the text "null".
                            val movieId = item["id"].toString()
                            navController.navigate("item_details/$movieId/movies")
                        }
                    }
                    MovieItemCard(item = movie, onMovieClick = onMovieClick, isTV = isTV)
                }

                "series" -> {
                    val series = mapToMediaItem(item)
                    val onSeriesClick = remember(navController, item) {
                        {
                            val seriesId = item["id"].toString()
                            // This builds the same route as the movie branch, ending in series
                            // instead of movies.
                            navController.navigate("item_details/$seriesId/series")
                        }
                    }
                    SeriesItemCard(item = series, onSeriesClick = onSeriesClick, isTV = isTV)
                }

                "channels" -> {
                    // The current search text is read when the card is clicked
                    val onChannelClick =
                        remember(navController, item) {
                            {
                                navigateToChannelPlayerFavSearch(
                                    navController,
                                    item,
                                    searchText.value,
                                    searchResults,
                                    -1
                                )
                            }
                        }
                    // Unlike movies and series, the channel card gets the raw result map without
                    // conversion.
                    ChannelItemCard(
                        item = item,
                        onChannelClick = onChannelClick,
                        isTV = isTV
                    )
                }
            }
        }
    }
}
