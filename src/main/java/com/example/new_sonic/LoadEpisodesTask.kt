/*
 * Fetches a series' episodes by item id and stores the result in shared Compose state, replacing
 * any earlier value.
 */
package com.example.new_sonic

import androidx.compose.runtime.MutableState

class LoadEpisodesTask(
    private val apiService: ApiService,
    private val itemId: Int,
    private val episodesData: MutableState<Map<String, List<Map<String, Any>>>?>
) {
    suspend operator fun invoke() {
        episodesData.value = apiService.getEpisodesBySeries(itemId)
    }
}
