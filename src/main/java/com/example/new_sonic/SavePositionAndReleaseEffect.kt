package com.example.new_sonic

import android.content.SharedPreferences
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.google.android.exoplayer2.ExoPlayer
import org.videolan.libvlc.MediaPlayer

class SavePositionAndReleaseEffect(
    private val sharedPrefs: SharedPreferences,
    private val progressKey: String,
    private val exoPlayer: MutableState<ExoPlayer?>,
    private val mediaPlayer: MutableState<MediaPlayer?>? = null,
) : DisposableEffectResult {
    override fun dispose() {
        // This must come before the release on the next line, since the position is read from the
        // live player (ExoPlayer, else the VLC one). With no player it saves 0.
        sharedPrefs.edit().putInt(progressKey, (exoPlayer.value?.currentPosition?.toInt()) ?: mediaPlayer?.value?.time?.toInt() ?: 0).apply()
        exoPlayer.value?.release()
    }
}
