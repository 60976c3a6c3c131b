/*
 * Provides building blocks for a favorites screen: a top bar title, a back card that pops the
 * navigation stack, three section headers, and horizontal rows for channels, movies and series.
 * Each row wraps its plain list and map in new MutableState objects through an unchecked cast and
 * hands them to the shared horizontal item composables. Those state objects are not remembered, so
 * they are created anew on every call and keep nothing between recompositions.
 */
package com.example.new_sonic

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

@Composable
fun FavoritesTopBarTitle() = Text("Favorites", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)

@Composable
fun FavoritesTopBarNavigationIcon(navController: NavController, isTV: Boolean) =
    AdaptiveFocusableCard(onClick = { navController.popBackStack() }, isTV = isTV) {
        // The card handles the click; the icon is only its content, padded to give the card its
        // size.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", Modifier.padding(12.dp), tint = Color.White)
    }

@Composable
fun FavoritesChannelsHeader() = SectionTitle("Channels")

@Composable
fun FavoritesMoviesHeader() = SectionTitle("Movies")

@Composable
fun FavoritesSeriesHeader() = SectionTitle("Series")

// The rows take MutableState of non-null maps; the screen holds plain values whose maps may hold nulls.
@Suppress("UNCHECKED_CAST")
private fun <T> stateOf(value: Any): MutableState<T> = mutableStateOf(value as T)

/**
 * Because of erasure the cast never fails here; a wrong element type would only surface where the
 * row reads that element.
 */
@Composable
fun LazyItemScope.FavoritesChannelsList(
    isTV: Boolean, favoriteChannels: List<Int>, channelDetails: Map<Int, Map<String, Any?>>, navController: NavController
) = HorizontalChannelsItem(isTV, stateOf(favoriteChannels), stateOf(channelDetails), navController)

@Composable
fun LazyItemScope.FavoritesMoviesList(
    isTV: Boolean, favoriteMovies: List<Int>, movieDetails: Map<Int, Map<String, Any?>>, navController: NavController
) = HorizontalMoviesItem(isTV, stateOf(favoriteMovies), stateOf(movieDetails), navController)

@Composable
fun LazyItemScope.FavoritesSeriesList(
    isTV: Boolean, favoriteSeries: List<Int>, seriesDetails: Map<Int, Map<String, Any?>>, navController: NavController
) = HorizontalSeriesItem(isTV, stateOf(favoriteSeries), stateOf(seriesDetails), navController)
