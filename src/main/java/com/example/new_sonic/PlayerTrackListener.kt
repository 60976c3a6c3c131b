/*
 * Listens to an ExoPlayer player, logging playback errors and, on each track change, rebuilding
 * the lists of selectable audio and subtitle tracks in two shared Compose states. Each entry
 * records a group index counted only among supported groups of its own type, the track's position
 * within that group, and a display name.
 */
package com.example.new_sonic

import android.util.Log
import androidx.compose.runtime.MutableState
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks

class PlayerTrackListener(
    private val audioTracks: MutableState<List<TrackInfo>>,
    private val subtitleTracks: MutableState<List<TrackInfo>>,
) : Player.Listener {
    override fun onPlayerError(error: PlaybackException) {
        Log.e("ExoPlayer", "Error: ${error.errorCodeName}", error)
    }

    override fun onTracksChanged(tracks: Tracks) {
        val newAudioTracks = mutableListOf<TrackInfo>()
        val newSubtitleTracks = mutableListOf<TrackInfo>()

        var audioGroupIndex = 0
        var subtitleGroupIndex = 0

        // Unsupported groups are skipped and advance neither counter. For example, groups video,
        // audio, text, audio give the audio tracks group indices 0 and 1 and the text tracks 0.
        tracks.groups.forEach { group ->
            if (group.isSupported) {
                for (i in 0 until group.mediaTrackGroup.length) {
                    val format = group.mediaTrackGroup.getFormat(i)
                    when (group.type) {
                        // The name falls back from label to language to a running number based on
                        // the list's size, so an unlabelled third audio entry with no language
                        // becomes "Audio 3".
                        C.TRACK_TYPE_AUDIO -> newAudioTracks.add(
                            TrackInfo(
                                groupIndex = audioGroupIndex,
                                trackIndex = i,
                                name = format.label ?: format.language ?: "Audio ${newAudioTracks.size + 1}"
                            )
                        )
                        C.TRACK_TYPE_TEXT -> newSubtitleTracks.add(
                            TrackInfo(
                                groupIndex = subtitleGroupIndex,
                                trackIndex = i,
                                name = format.label ?: format.language ?: "Subtitle ${newSubtitleTracks.size + 1}"
                            )
                        )
                    }
                }
                when (group.type) {
                    C.TRACK_TYPE_AUDIO -> audioGroupIndex++
                    C.TRACK_TYPE_TEXT -> subtitleGroupIndex++
                }
            }
        }

        // Both lists are replaced whole rather than merged into the previous ones.
        audioTracks.value = newAudioTracks
        subtitleTracks.value = newSubtitleTracks
    }
}
