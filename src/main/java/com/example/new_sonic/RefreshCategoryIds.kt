/*
 * Fills the view model's movie, series and channel ID lists from the map initializeApp passes its
 * callback, then clears isLoading.
 */
package com.example.new_sonic

import android.content.Context
import org.json.JSONArray

internal suspend fun refreshCategoryIds(apiService: ApiService, context: Context, viewModel: HomeViewModel) {
    initializeApp(apiService, context) { ids: Map<String, Any?> ->
        viewModel.moviesIds = (ids["all_movies_ids"] as? JSONArray)?.let { toIntList(it) } ?: emptyList()
        viewModel.seriesIds = (ids["all_series_ids"] as? JSONArray)?.let { toIntList(it) } ?: emptyList()
        viewModel.channelsIds = (ids["all_channels_ids"] as? JSONArray)?.let { toIntList(it) } ?: emptyList()
        viewModel.isLoading = false
    }
}
