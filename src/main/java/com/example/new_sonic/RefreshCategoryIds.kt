package com.example.new_sonic

import android.content.Context
import org.json.JSONArray

internal suspend fun refreshCategoryIds(apiService: ApiService, context: Context, viewModel: HomeViewModel) {
    initializeApp(apiService, context) { ids: Map<String, Any?> ->
        val moviesJsonArray = ids["all_movies_ids"]
        val seriesJsonArray = ids["all_series_ids"]
        val channelsJsonArray = ids["all_channels_ids"]
        // A missing key or a value that is not a JSONArray yields an empty list instead of
        // failing.
        val movies = (moviesJsonArray as? JSONArray)?.let { toIntList(it) } ?: emptyList()
        viewModel.moviesIds = movies
        val series = (seriesJsonArray as? JSONArray)?.let { toIntList(it) } ?: emptyList()
        viewModel.seriesIds = series
        val channels = (channelsJsonArray as? JSONArray)?.let { toIntList(it) } ?: emptyList()
        viewModel.channelsIds = channels
        // Cleared only inside the callback after all three lists are set.
        viewModel.isLoading = false
    }
}
