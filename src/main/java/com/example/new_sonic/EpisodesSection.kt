/*
 * Renders a series' seasons and episodes from a map keyed by season label, where each season holds
 * a list of episode maps. The season keys form a row of cards, and the clamped selected index
 * picks which season's episodes are listed below as full-width cards. The selection lives with the
 * caller: a season card only reports its index through onSeasonSelected, and an episode card
 * reports the season index and its list position through onPlayEpisode.
 */
package com.example.new_sonic

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/**
 * Seasons as a row of choices and the chosen season's episodes as a list. [onPlayEpisode] gets the
 * season's index and the episode's index within it.
 */
@Composable
fun EpisodesSection(
    episodesData: Map<String, List<Map<String, Any>>>,
    seriesName: String,
    seriesCover: String,
    selectedSeasonIndex: Int,
    onSeasonSelected: (Int) -> Unit,
    isTV: Boolean,
    onPlayEpisode: (Int, Int) -> Unit
) {
    // Season order follows the map's key iteration order, so index i always means the i-th key,
    // both in the row and in the episode lookup.
    val seasons = episodesData.keys.toList()
    // The early return also keeps lastIndex, which is -1 for an empty map, away from coerceIn
    // below, where a maximum below the minimum would throw.
    if (seasons.isEmpty()) {
        Text("No episodes", color = Color.White)
        return
    }
    // A stale or out-of-range selection is clamped, e.g. 5 with three seasons becomes 2, and -1
    // becomes 0.
    val seasonIndex = selectedSeasonIndex.coerceIn(0, seasons.lastIndex)
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The highlight compares against the clamped index, so a clamped selection still marks
            // a visible season.
            items(seasons.size) { index ->
                val selected = index == seasonIndex
                AdaptiveFocusableCard(onClick = { onSeasonSelected(index) }, isTV = isTV) {
                    Text(
                        seasons[index],
                        color = if (selected) Color.Black else Color.White,
                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                        modifier = Modifier.background(if (selected) Color.White else Color.Transparent, RoundedCornerShape(8.dp))
                            .padding(horizontal = 16.dp, vertical = 8.dp)
                    )
                }
            }
        }
        // getValue cannot miss here because the label came from this map's own keys; index is the
        // position in this list, not the episode number.
        episodesData.getValue(seasons[seasonIndex]).forEachIndexed { index, episode ->
            AdaptiveFocusableCard(onClick = { onPlayEpisode(seasonIndex, index) }, isTV = isTV, modifier = Modifier.fillMaxWidth()) {
                Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // An episode without a string poster falls back to the series cover; the
                    // thumbnail is larger on TV.
                    AsyncImage(
                        model = episode["poster"] as? String ?: seriesCover,
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.size(if (isTV) 120.dp else 96.dp, if (isTV) 68.dp else 54.dp).clip(RoundedCornerShape(6.dp))
                    )
                    // Uses episode_num when present, else the 1-based position, and the series
                    // name when the episode has no name, e.g. an episode at position 0 with
                    // neither gives "1. " followed by the series name.
                    Text(
                        "${episode["episode_num"] ?: index + 1}. ${episode["name"] ?: seriesName}",
                        color = Color.White,
                        style = MaterialTheme.typography.bodyLarge,
                        modifier = Modifier.padding(start = 12.dp)
                    )
                }
            }
        }
    }
}
