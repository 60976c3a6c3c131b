/*
 * Turns ExoPlayer track changes into two lists of selectable audio and subtitle tracks held in
 * Compose state. Each track is recorded with a counter for its group type and its index inside the
 * group, so a group index counts only groups of that same type. Both lists are rebuilt from
 * scratch and replace the old state on each change.
 */
package com.example.new_sonic

import android.util.Log
import androidx.compose.runtime.MutableState
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks

class PlayerTracksListener(
    private val audioTracks: MutableState<List<TrackInfo>>,
    private val subtitleTracks: MutableState<List<TrackInfo>>
) : Player.Listener {
    override fun onPlayerError(error: PlaybackException) {
        Log.e("ExoPlayer", "Error: ${error.errorCodeName}", error)
    }

    override fun onTracksChanged(tracks: Tracks) {
        val audioList = mutableListOf<TrackInfo>()
        val subtitleList = mutableListOf<TrackInfo>()
        var audioGroupIndex = 0
        var subtitleGroupIndex = 0

        tracks.groups.forEach { group ->
            if (!group.isSupported) return@forEach

            val trackGroup = group.mediaTrackGroup
            for (trackIndex in 0 until trackGroup.length) {
                val format = trackGroup.getFormat(trackIndex)
                when (group.type) {
                    C.TRACK_TYPE_AUDIO -> {
                        // The name falls back from label to language to a running number, e.g. the
                        // third unnamed audio track becomes "Audio 3".
                        val name = format.label ?: format.language ?: "Audio ${audioList.size + 1}"
                        audioList += TrackInfo(audioGroupIndex, trackIndex, name)
                    }
                    C.TRACK_TYPE_TEXT -> {
                        val name =
                            format.label ?: format.language ?: "Subtitle ${subtitleList.size + 1}"
                        subtitleList += TrackInfo(subtitleGroupIndex, trackIndex, name)
                    }
                }
            }

            when (group.type) {
                C.TRACK_TYPE_AUDIO -> audioGroupIndex++
                C.TRACK_TYPE_TEXT -> subtitleGroupIndex++
            }
        }

        audioTracks.value = audioList
        subtitleTracks.value = subtitleList
    }
}
