package com.example.new_sonic

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import kotlinx.coroutines.Job
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

/**
 * Each helper only reads or writes the value of a Compose state holder, so a write makes
 * composables that read that state recompose.
 */
private fun getPlayerType(playerType: MutableState<PlayerType>) = playerType.value
private fun setPlayerType(playerType: MutableState<PlayerType>, value: PlayerType) { playerType.value = value }

/**
 * Unlike most helpers here, this getter is public, so other files can reach the current VLC player
 * through its state.
 */
fun getMediaPlayer(m: MutableState<MediaPlayer?>) = m.value
private fun setMediaPlayer(m: MutableState<MediaPlayer?>, v: MediaPlayer?) { m.value = v }
fun getLibVLC(l: MutableState<LibVLC?>) = l.value
private fun setLibVLC(l: MutableState<LibVLC?>, v: LibVLC?) { l.value = v }
private fun getVlcVideoLayout(v: MutableState<VLCVideoLayout?>) = v.value
private fun setVlcVideoLayout(v: MutableState<VLCVideoLayout?>, layout: VLCVideoLayout?) { v.value = layout }
fun getExoPlayer(p: MutableState<ExoPlayer?>) = p.value
private fun setExoPlayer(p: MutableState<ExoPlayer?>, v: ExoPlayer?) { p.value = v }
private fun getPlayerView(p: MutableState<PlayerView?>) = p.value
private fun setPlayerView(p: MutableState<PlayerView?>, v: PlayerView?) { p.value = v }
private fun getCurrentAspectRatioIndex(i: MutableState<Int>) = i.value
private fun setCurrentAspectRatioIndex(i: MutableState<Int>, v: Int) { i.value = v }
private fun isInPiPMode(i: MutableState<Boolean>) = i.value
private fun setInPiPMode(i: MutableState<Boolean>, v: Boolean) { i.value = v }
private fun isPlaying(p: MutableState<Boolean>) = p.value
private fun setPlaying(p: MutableState<Boolean>, v: Boolean) { p.value = v }
private fun getPosition(p: MutableState<Long>) = p.value
private fun setPosition(p: MutableState<Long>, v: Long) { p.value = v }
private fun getDuration(p: MutableState<Long>) = p.value
private fun setDuration(p: MutableState<Long>, v: Long) { p.value = v }
fun getShowMenu(p: MutableState<Boolean>) = p.value
fun setShowMenu(p: MutableState<Boolean>, value: Boolean) { p.value = value }
private fun getShowResumeDialog(p: MutableState<Boolean>) = p.value
private fun setShowResumeDialog(p: MutableState<Boolean>, v: Boolean) { p.value = v }
private fun getSavedPlaybackPosition(p: MutableState<Int>) = p.value
private fun setSavedPlaybackPosition(p: MutableState<Int>, v: Int) { p.value = v }
private fun getAudioTracks(p: MutableState<List<TrackInfo>>) = p.value
fun setAudioTracks(p: MutableState<List<TrackInfo>>, v: List<TrackInfo>) { p.value = v }
private fun getSubtitleTracks(p: MutableState<List<TrackInfo>>) = p.value
fun setSubtitleTracks(p: MutableState<List<TrackInfo>>, v: List<TrackInfo>) { p.value = v }
private fun getActiveAudioTrack(p: MutableState<TrackInfo?>) = p.value
private fun setActiveAudioTrack(p: MutableState<TrackInfo?>, v: TrackInfo?) { p.value = v }
private fun getActiveSubtitleTrack(p: MutableState<TrackInfo?>) = p.value
private fun setActiveSubtitleTrack(p: MutableState<TrackInfo?>, v: TrackInfo?) { p.value = v }
private fun getShowTrackSelection(p: MutableState<Boolean>) = p.value
private fun setShowTrackSelection(p: MutableState<Boolean>, v: Boolean) { p.value = v }
/**
 * MutableFloatState holds a primitive float, so it is read and written through floatValue instead
 * of value, which avoids boxing.
 */
private fun getPlaybackSpeed(p: MutableFloatState) = p.floatValue
private fun setPlaybackSpeed(p: MutableFloatState, v: Float) { p.floatValue = v }
private fun getShowPlaybackSpeedDialog(p: MutableState<Boolean>) = p.value
private fun setShowPlaybackSpeedDialog(p: MutableState<Boolean>, v: Boolean) { p.value = v }
private fun getHideUiJob(p: MutableState<Job?>) = p.value
private fun setHideUiJob(p: MutableState<Job?>, v: Job?) { p.value = v }
private fun setPipMode(p: MutableState<Boolean>, v: Boolean) { p.value = v }
private fun isPipMode(p: MutableState<Boolean>) = p.value

// Cycles to the next aspect ratio option and applies it to the active player.
private fun toggleAspectRatio(
    aspectRatioOptions: List<Pair<String, String>>,
    context: Context,
    currentAspectRatioIndex: MutableState<Int>,
    playerType: MutableState<PlayerType>,
    playerView: MutableState<PlayerView?>,
    mediaPlayer: MutableState<MediaPlayer?>
) {
    // Advances the index and wraps to 0 past the last option: with 3 options, index 2 becomes 0.
    // Options must be non-empty, since an empty list makes the modulo divide by zero and throw.
    setCurrentAspectRatioIndex(currentAspectRatioIndex, (getCurrentAspectRatioIndex(currentAspectRatioIndex) + 1) % aspectRatioOptions.size)
    // Reads the index just written, so the name and ratio key belong to the new option.
    val (displayName, ratio) = aspectRatioOptions[getCurrentAspectRatioIndex(currentAspectRatioIndex)]
    when (getPlayerType(playerType)) {
        PlayerType.EXO_PLAYER -> {
            // With no PlayerView, nothing is resized, but the index has still advanced and the
            // toast still shows.
            getPlayerView(playerView)?.let { view ->
                view.resizeMode = when (ratio) {
                    "fit" -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                    "fill" -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                    "1:1" -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                }
            }
        }
        PlayerType.VLC_PLAYER -> {
            // No aspect ratio change is applied to the LibVLC player.
            getMediaPlayer(mediaPlayer)?.let { vlcPlayer ->
            }
        }
    }
    // Shown for either player type, so the message reports the chosen option even when no resize
    // was applied.
    Toast.makeText(context, "Aspect Ratio: $displayName", Toast.LENGTH_SHORT).show()
}
