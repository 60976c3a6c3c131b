package com.example.new_sonic

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Adds tap detection for an episode list item.
 * On TV devices no tap detection is installed.
 *
 * @param isTvDevice Whether the current device is a TV.
 * @param onEpisodeSelected Callback invoked with the selected episode.
 * @param season The season this episode belongs to.
 * @param index The index of the episode within the season.
 */
suspend fun PointerInputScope.detectEpisodeTaps(
    isTvDevice: Boolean,
    onEpisodeSelected: (EpisodeItem) -> Unit,
    season: SeasonItem,
    index: Int
) {
    // On TV this returns at once, so no taps are detected. Otherwise detectTapGestures suspends
    // and keeps listening until the pointer input is cancelled.
    if (!isTvDevice) {
        detectTapGestures(
            onTap = EpisodeTapHandler(onEpisodeSelected, season, index)
        )
    }
}
