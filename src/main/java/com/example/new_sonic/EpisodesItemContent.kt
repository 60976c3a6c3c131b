/*
 * Renders the episodes section inside a lazy list item, reading episode data and the chosen season
 * from shared Compose state. Picking a season writes the index back into that state, and playing
 * an episode passes the series title, item id, season and episode number to playSeriesInNativeVLC.
 */
package com.example.new_sonic

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController

class EpisodesItemContent(
    private val details: MediaItem,
    private val isTV: Boolean,
    private val navController: NavController,
    private val itemId: Int,
    private val episodesData: MutableState<Map<String, List<Map<String, Any>>>?>,
    private val selectedSeasonIndex: MutableIntState
) {
    @Composable
    fun LazyItemScope.Content() {
        EpisodesSection(
            episodesData = episodesData.value!!,
            seriesName = details.title ?: "Series",
            seriesCover = details.cover ?: "",
            selectedSeasonIndex = selectedSeasonIndex.intValue,
            onSeasonSelected = remember { { index: Int -> selectedSeasonIndex.intValue = index } },
            isTV = isTV,
            onPlayEpisode = remember(navController, details, itemId) {
                { season: Int, episodeNum: Int ->
                    playSeries(season, episodeNum)
                }
            }
        )
    }

    private fun playSeries(season: Int, episodeNum: Int) {
        playSeriesInNativeVLC(
            navController, details.title ?: "Series", itemId, season, episodeNum
        )
    }
}
