/*
 * Forwards any tap, ignoring its position, to onEpisodeSelected with the episode at index in
 * season.
 */
package com.example.new_sonic

import androidx.compose.ui.geometry.Offset

class EpisodeTapHandler(
    private val onEpisodeSelected: (EpisodeItem) -> Unit,
    private val season: SeasonItem,
    private val index: Int
) : (Offset) -> Unit {

    override fun invoke(offset: Offset) {
        onEpisodeSelected(season.episodes[index])
    }

}
