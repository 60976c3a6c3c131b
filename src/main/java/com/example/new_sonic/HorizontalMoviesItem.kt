/*
 * Shows favorite movies in a horizontal list. Each favorite id is looked up in movieDetails, ids
 * with no details are skipped, and each map found becomes a MovieItemContent card.
 */
package com.example.new_sonic

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

@Composable
internal fun LazyItemScope.HorizontalMoviesItem(
    isTV: Boolean,
    favoriteMovies: MutableState<List<Int>>,
    movieDetails: MutableState<Map<Int, Map<String, Any>>>,
    navController: NavController
) {
    val movies = movieDetails.value
    val detailsList = favoriteMovies.value.mapNotNull { movies[it] }
    HorizontalItemList(detailsList, isTV) { item ->
        MovieItemContent(item, isTV, navController)
    }
}
