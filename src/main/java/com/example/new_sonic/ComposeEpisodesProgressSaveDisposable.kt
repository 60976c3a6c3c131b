/*
 * Records the viewer's place in the current episode when a Compose disposable effect ends, then
 * tears down playback. The selected season and episode are matched to their positions in the
 * season list by name and title. The playback position is read from whichever player exists. The
 * indices and the position are passed to saveProgressByIndices. Both players, the VLC instance and
 * the UI-hiding job are released only after that step, so the position is read while the players
 * are still live.
 */
package com.example.new_sonic

import android.content.Context
import android.util.Log
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import com.google.android.exoplayer2.ExoPlayer
import kotlinx.coroutines.Job
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer

class ComposeEpisodesProgressSaveDisposable(
    private val scope: DisposableEffectScope,
    private val selectedEpisode: MutableState<EpisodeItem?>,
    private val selectedSeason: MutableState<SeasonItem?>,
    private val seriesId: Int,
    private val context: Context,
    private val seasons: MutableState<List<SeasonItem>>,
    private val exoPlayer: MutableState<ExoPlayer?>,
    private val hideUiJob: MutableState<Job?>,
    private val mediaPlayer: MutableState<MediaPlayer?>,
    private val libVLC: MutableState<LibVLC?>
) : DisposableEffectResult {
    /**
     * Compose calls this once, when the effect leaves composition or its keys change; any path
     * through the checks still reaches the releases at the end.
     */
    override fun dispose() {
        val safeEpisode = selectedEpisode.value
        val safeSeason = selectedSeason.value

        if (safeEpisode != null && safeSeason != null) {
            // Matching is by name and title, so duplicates resolve to the first match and no match
            // gives -1.
            val seasonIndex = seasons.value.indexOfFirst { it.seasonName == safeSeason.seasonName }
            val episodeIndex = safeSeason.episodes.indexOfFirst { it.title == safeEpisode.title }

            if (seasonIndex != -1 && episodeIndex != -1) {
                // Position comes from ExoPlayer, else from the VLC player, and is 0 when there is
                // neither.
                val positionMs = exoPlayer.value?.currentPosition?.toInt() ?: mediaPlayer.value?.time?.toInt() ?: 0

                Log.d("PROGRESS_SAVE", "==== Saving Progress ====")
                Log.d("PROGRESS_SAVE", "Series ID: $seriesId")
                Log.d("PROGRESS_SAVE", "Current Season Index: $seasonIndex")
                Log.d("PROGRESS_SAVE", "Current Episode Index: $episodeIndex")
                Log.d("PROGRESS_SAVE", "Current Episode Title: ${safeEpisode.title}")
                Log.d("PROGRESS_SAVE", "Current Season Name: ${safeSeason.seasonName}")
                Log.d("PROGRESS_SAVE", "Playback Position: $positionMs ms")
                Log.d("PROGRESS_SAVE", "=========================")

                // Positions rather than names are stored, e.g. the third episode of the second
                // season is saved as season 1, episode 2.
                saveProgressByIndices(context, seriesId, seasonIndex, episodeIndex, positionMs)
            } else {
                Log.e(
                    "PROGRESS_SAVE",
                    "Failed to find indices - season: $seasonIndex, episode: $episodeIndex"
                )
            }
        } else {
            Log.e("PROGRESS_SAVE", "Selected season or episode is null")
        }

        // Players and the UI timer are released whether or not progress was saved
        exoPlayer.value?.release()
        hideUiJob.value?.cancel()
        mediaPlayer.value?.release()
        libVLC.value?.release()
    }

}
