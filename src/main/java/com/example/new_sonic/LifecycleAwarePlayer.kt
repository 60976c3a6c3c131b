package com.example.new_sonic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.android.exoplayer2.ExoPlayer
import org.videolan.libvlc.MediaPlayer

/**
 * Pauses the active player when the activity stops, except in picture-in-picture where the video
 * stays on screen, and resumes it when the activity starts again if it was playing.
 */
@Composable
fun LifecycleAwarePlayer(
    playerType: PlayerType,
    exoPlayer: ExoPlayer?,
    mediaPlayer: MediaPlayer?,
    isPlaying: Boolean,
    isInPipMode: Boolean
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // The observer outlives recompositions, so it reads the latest arguments through these.
    val type by rememberUpdatedState(playerType)
    val exo by rememberUpdatedState(exoPlayer)
    val vlc by rememberUpdatedState(mediaPlayer)
    val playing by rememberUpdatedState(isPlaying)
    val pip by rememberUpdatedState(isInPipMode)

    DisposableEffect(lifecycleOwner) {
        var resumeOnStart = false
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_STOP -> if (!pip) {
                    resumeOnStart = playing
                    when (type) {
                        PlayerType.EXO_PLAYER -> exo?.pause()
                        PlayerType.VLC_PLAYER -> vlc?.pause()
                    }
                }
                Lifecycle.Event.ON_START -> if (resumeOnStart) {
                    resumeOnStart = false
                    when (type) {
                        PlayerType.EXO_PLAYER -> exo?.play()
                        PlayerType.VLC_PLAYER -> vlc?.play()
                    }
                }
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
}
