/*
 * Builds a search screen for one content category and pages through server results for it.
 * SearchPage maps the category string to a list of ids and keeps the query, results, page number
 * and loading flags in remembered state. It hands those same state objects to SearchFieldContent
 * and to a collector that watches the grid's visible items, so typing and scrolling work on one
 * shared result list. fetchResults requests the current page, then either appends the results and
 * advances the page or marks the search as exhausted. fetchMoreResults wraps it with the
 * isFetchingMore flag, and a drawer overlay can cover the screen and take the back action while it
 * is shown.
 */
package com.example.new_sonic

import android.annotation.SuppressLint
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kotlinx.coroutines.Job

/**
 * Composes the search screen for the category named by type. Matching is case-insensitive, and any
 * value other than the three listed gives an empty id list, which is still passed to every search
 * call.
 */
@SuppressLint("StateFlowValueCalledInComposition")
@Composable
fun SearchPage(
    navController: NavController,
    type: String // "movies", "series", "channels"
) {
    // rememberCategoryIds is destructured by position, so its first, second and third components
    // must be the movie, series and channel ids in that order.
    val (moviesIds, seriesIds, channelsIds) = rememberCategoryIds()

    val ids =
        when (type.lowercase()) {
            "movies" -> moviesIds
            "series" -> seriesIds
            "channels" -> channelsIds
            else -> emptyList()
        }
    val context = LocalContext.current
    // Computed once and kept across recompositions, so the device check is not repeated on each
    // recomposition.
    val isTvDevice = remember { isTvDevice(context) }
    // One ApiService instance lives as long as this composable and is shared by the search field
    // and the scroll collector.
    val apiService = remember { ApiService(context) }
    val searchText = remember { mutableStateOf("") }
    // Each result is a key-value map as returned by ApiService.search; because this is a snapshot
    // list, appends made by fetchResults cause the grid to recompose.
    val searchResults = remember { mutableStateListOf<Map<String, Any>>() }
    val isLoading = remember { mutableStateOf(false) }
    val isFetchingMore = remember { mutableStateOf(false) }
    // Holds the next page to request, starting at 1. fetchResults advances it only after a
    // non-empty page, so after pages 1 and 2 both return items it holds 3.
    val page = remember { mutableIntStateOf(1) }
    // Guard to stop querying the server for extra pages after an empty response.
    val hasMoreResults = remember { mutableStateOf(true) }
    val isDrawerVisible = remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    val drawerFocusRequester = remember { FocusRequester() }
    val scrollState = rememberLazyGridState()
    val coroutineScope = rememberCoroutineScope()

    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // The pending debounce job is kept in remembered state so it outlives recompositions and is
    // shared with `SearchFieldContent`.
    var debounceJob = remember { mutableStateOf<Job?>(null) }

    // Keyed on the remembered grid state, so the collector starts once and is not restarted by
    // recomposition; it keeps the ids, type and apiService it was given at launch, even if type
    // changes later. snapshotFlow emits again whenever the list of visible grid items changes and
    // passes each new list to SearchResultsCollector, together with the shared state it may
    // update.
    LaunchedEffect(scrollState) {
        snapshotFlow { scrollState.layoutInfo.visibleItemsInfo }
            .collect(SearchResultsCollector(searchResults, isFetchingMore, hasMoreResults, isLoading, searchText, ids, type, apiService, page))
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        Image(
            painter = painterResource(id = R.drawable.home_background),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop,
        )
        // Dark overlay over the background image
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.6f))
        ) {

            Column(
                modifier = Modifier
                    .fillMaxSize()
            ) {
                // Top row: back -> menu -> search field (left-aligned)
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Back button
                    AdaptiveFocusableCard(
                        onClick = { navController.popBackStack() },
                        isTV = isTvDevice
                    ) {

                        // Both the surrounding card and the icon button pop the back stack, so the
                        // action runs whichever of the two receives the click.
                        IconButton(
                            onClick = { navController.popBackStack() }
                        ) {
                            Icon(
                                imageVector = Icons.Default.ArrowBack,
                                contentDescription = "Back",
                                tint = Color.White
                            )
                        }
                    }

                    // Drawer toggle - placed to the right of back button
                    AdaptiveFocusableCard(
                        onClick = { isDrawerVisible.value = true },
                        focusRequester = drawerFocusRequester,
                        isTV = isTvDevice
                    ) {
                        IconButton(
                            onClick = { isDrawerVisible.value = true }
                        ) {
                            Icon(
                                imageVector = Icons.Default.Menu,
                                contentDescription = "Menu",
                                tint = Color.White
                            )
                        }
                    }

                    Spacer(modifier = Modifier.width(10.dp))

                    // Search input - to the right of drawer
                    AdaptiveFocusableCard(
                        onClick = { focusRequester.requestFocus() },
                        isTV = isTvDevice
                    ) {
                        // SearchFieldContent returns a content lambda that is called here with the
                        // card's receiver scope. It gets the same state objects as the collector,
                        // including debounceJob, page and hasMoreResults, so both sides read and
                        // write a single search state.
                        SearchFieldContent(
                            searchText = searchText,
                            focusRequester = focusRequester,
                            keyboardController = keyboardController,
                            coroutineScope = coroutineScope,
                            ids = ids,
                            type = type,
                            apiService = apiService,
                            debounceJob = debounceJob,
                            searchResults = searchResults,
                            page = page,
                            hasMoreResults = hasMoreResults,
                            isLoading = isLoading
                        )(this)
                    }
                }

                // Results area
                Box(modifier = Modifier.weight(1f)) {
                    // Branches are checked in order. While isLoading is true the spinner replaces
                    // the grid, even if results exist. The empty message needs both an empty list
                    // and a non-empty query, so a blank query with no results shows an empty grid
                    // instead.
                    when {
                        isLoading.value -> {
                            Box(
                                modifier = Modifier.fillMaxSize(),
                                contentAlignment = Alignment.Center
                            ) {
                                CircularProgressIndicator()
                            }
                        }

                        searchResults.isEmpty() && searchText.value.isNotEmpty() -> {
                            Box(
                                modifier = Modifier.fillMaxSize(),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = "No results found.",
                                    style = MaterialTheme.typography.headlineMedium.copy(color = Color.White),
                                    modifier = Modifier.align(Alignment.Center)
                                )
                            }
                        }

                        else -> {
                            // Uses six fixed columns and the remembered scrollState, so the
                            // visible items of this grid are exactly what the LaunchedEffect above
                            // observes.
                            LazyVerticalGrid(
                                columns = GridCells.Fixed(6),
                                modifier = Modifier.padding(2.dp),
                                state = scrollState,
                                contentPadding = PaddingValues(0.dp),
                                verticalArrangement = Arrangement.spacedBy(6.dp),
                                horizontalArrangement = Arrangement.spacedBy(6.dp)
                            ) {
                                // Cells are addressed by index into the snapshot list, so each
                                // append grows the grid by the number of new items.
                                // SearchPageItemContent returns a lambda that is called with the
                                // item scope and the index.
                                items(searchResults.size) { index ->
                                    SearchPageItemContent(searchResults, type, navController, isTvDevice, searchText)(this, index)
                                }
                            }
                        }
                    }
                }
            }

            // Show drawer overlay when visible
            if (isDrawerVisible.value) {
                // Full-screen scrim behind the drawer; tapping anywhere on it hides the drawer.
                // CustomDrawer is composed after the scrim, so it is drawn on top and gets its own
                // clicks instead of closing.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.54f))
                        .clickable {
                            isDrawerVisible.value = false
                        }
                )

                CustomDrawer(onClose = { isDrawerVisible.value = false }, navController = navController, isTV = isTvDevice)
            }
        }
        // Enabled only while the drawer is shown, so a back press first closes the drawer; when
        // the drawer is hidden, back presses go to the other handlers.
        BackHandler(enabled = isDrawerVisible.value) {
            isDrawerVisible.value = false
        }
    }
}

/**
 * Loads one page for query and appends it to searchResults. For example, with page at 2 and
 * hasMoreResults true, a response of 20 items is appended and page becomes 3. An empty response
 * instead sets hasMoreResults to false and leaves page at 2, and every later call returns before
 * contacting the server until the flag is set back to true.
 */
suspend fun fetchResults(
    query: String,
    ids: List<Int>,
    type: String,
    apiService: ApiService,
    page: MutableState<Int>,
    searchResults: MutableList<Map<String, Any>>,
    hasMoreResults: MutableState<Boolean>
) {
    // If we already know there are no more results, skip making duplicate requests.
    if (!hasMoreResults.value) return

    // Suspends for the request; page.value is the one-based page number, read here and incremented
    // below only when items came back.
    val results = apiService.search(query, ids, type, page.value)
    if (results.isEmpty()) {
        // Stop future pagination requests when the server returns no items for a page.
        hasMoreResults.value = false
    } else {
        searchResults.addAll(results)
        page.value++
    }
}

private fun playChannelInNativeVLC(
    item: Map<String, Any>,
    searchQuery: String,
    context: android.content.Context
) {
}

/**
 * Loads the next page the same way as fetchResults but sets isFetchingMore around the call, so
 * observers of that flag can tell a page load is under way.
 */
suspend fun fetchMoreResults(
    query: String,
    ids: List<Int>,
    type: String,
    apiService: ApiService,
    page: MutableState<Int>,
    searchResults: MutableList<Map<String, Any>>,
    hasMoreResults: MutableState<Boolean>,
    isFetchingMore: MutableState<Boolean>
) {
    // Set before the suspending fetch and cleared after it returns; when fetchResults returns
    // early because hasMoreResults is false, the flag is cleared at once.
    isFetchingMore.value = true
    fetchResults(query, ids, type, apiService, page, searchResults, hasMoreResults)
    isFetchingMore.value = false
}
