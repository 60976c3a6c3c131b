/*
 * Shows favorite series in a horizontal list, in the order of favoriteSeries.
 */
package com.example.new_sonic

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

@Composable
internal fun LazyItemScope.HorizontalSeriesItem(
    isTV: Boolean,
    favoriteSeries: MutableState<List<Int>>,
    seriesDetails: MutableState<Map<Int, Map<String, Any>>>,
    navController: NavController
) {
    val seriesMap = seriesDetails.value
    // mapNotNull drops ids not yet in seriesDetails, so ids [1, 2] with only 2 loaded show one
    // card.
    val seriesDetailsList = favoriteSeries.value.mapNotNull { seriesMap[it] }
    HorizontalItemList(seriesDetailsList, isTV) { item ->
        SeriesItemContent(item, isTV, navController)
    }
}
