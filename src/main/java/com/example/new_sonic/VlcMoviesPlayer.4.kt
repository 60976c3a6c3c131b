package com.example.new_sonic

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Context
import android.os.Build
import android.util.Rational
import android.widget.FrameLayout
import androidx.compose.runtime.MutableState
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

private fun enterPiPMode(
    context: Context,
    isPipMode: MutableState<Boolean>,
    playerType: MutableState<PlayerType>,
    exoPlayer: MutableState<ExoPlayer?>,
    mediaPlayer: MutableState<MediaPlayer?>
) {
    isPipMode.value = true
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // Requires an Activity context. Otherwise it returns here with isPipMode already set to
        // true.
        val activity = context as? Activity ?: return
        when (playerType.value) {
            // Resumes whichever player is active so the video keeps playing inside the PiP window.
            PlayerType.EXO_PLAYER -> exoPlayer.value?.play()
            PlayerType.VLC_PLAYER -> mediaPlayer.value?.play()
        }
        val params = PictureInPictureParams.Builder()
            .setAspectRatio(Rational(16, 9))
            .build()
        activity.enterPictureInPictureMode(params)
    }
}

// Hides the menu after 5 seconds, replacing any pending hide job.
internal fun restartHideUiTimer(
    scope: CoroutineScope,
    hideUiJob: MutableState<Job?>,
    showMenu: MutableState<Boolean>
) {
    // Only one hide timer runs at a time, so each call restarts the full 5 seconds.
    hideUiJob.value?.cancel()
    hideUiJob.value = scope.launch {
        delay(5000)
        if (showMenu.value) {
            showMenu.value = false
        }
    }
}

private fun createPlayerView(
    playerType: MutableState<PlayerType>,
    exoPlayer: MutableState<ExoPlayer?>,
    playerView: MutableState<PlayerView?>,
    vlcVideoLayout: MutableState<VLCVideoLayout?>,
    mediaPlayer: MutableState<MediaPlayer?>,
    ctx: Context
): FrameLayout {
    return when (playerType.value) {
        PlayerType.EXO_PLAYER -> {
            PlayerView(ctx).apply {
                useController = false
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                player = exoPlayer.value
                playerView.value = this
            }
        }
        PlayerType.VLC_PLAYER -> {
            VLCVideoLayout(ctx).apply {
                vlcVideoLayout.value = this
                mediaPlayer.value?.let { player ->
                    if (!player.vlcVout.areViewsAttached()) {
                        player.attachViews(this, null, false, false)
                    }
                }
            }
        }
    }
}

private fun applyAspectRatio(
    aspectRatioOptions: List<Pair<String, String>>,
    playerType: MutableState<PlayerType>,
    exoPlayer: MutableState<ExoPlayer?>,
    currentAspectRatioIndex: MutableState<Int>,
    mediaPlayer: MutableState<MediaPlayer?>,
    context: Context,
    view: FrameLayout
) {
    when (playerType.value) {
        PlayerType.EXO_PLAYER -> {
            if (view is PlayerView) {
                view.player = exoPlayer.value
                // currentAspectRatioIndex must be a valid index into aspectRatioOptions. Unknown
                // keys fall back to FIT here.
                val mode = when (aspectRatioOptions[currentAspectRatioIndex.value].second) {
                    "fit" -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                    "fill" -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                    "1:1" -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                }
                view.resizeMode = mode
            }
        }
        PlayerType.VLC_PLAYER -> {
            if (view is VLCVideoLayout) {
                mediaPlayer.value?.let { player ->
                    if (!player.vlcVout.areViewsAttached()) {
                        player.attachViews(view, null, false, false)
                    }
                    when (aspectRatioOptions[currentAspectRatioIndex.value].second) {
                        "fill" -> {
                            // Stretch the video to the screen's own aspect ratio
                            player.scale = 0.0f
                            // On a 1080x2400 screen the next line sets "1080:2400", which
                            // stretches the video to the screen.
                            player.aspectRatio = ""
                            val displayMetrics = context.resources.displayMetrics
                            player.aspectRatio = "${displayMetrics.widthPixels}:${displayMetrics.heightPixels}"
                        }
                        "fit" -> {
                            player.scale = 0.0f
                            // A null ratio lets VLC use the source's own aspect ratio, with scale
                            // 0 fitting it to the view.
                            player.aspectRatio = null
                        }
                        "1:1" -> {
                            player.scale = 0.0f
                            player.aspectRatio = "1:1"
                            // Crops to a square, then scales the video by a fixed factor of 1.1.
                            player.scale = 1.1f
                        }
                        else -> {
                            player.scale = 0.0f
                            // Any other key, such as "4:3", is passed to VLC as the ratio string
                            // itself.
                            player.aspectRatio = aspectRatioOptions[currentAspectRatioIndex.value].second
                        }
                    }
                }
            }
        }
    }
}

private fun audioTrackSelected(
    trackSelector: DefaultTrackSelector,
    activeAudioTrack: MutableState<TrackInfo?>,
    mediaPlayer: MutableState<MediaPlayer?>,
    selectedTrack: TrackInfo
) {
    activeAudioTrack.value = selectedTrack
    val mappedTrackInfo = trackSelector.currentMappedTrackInfo
    // With no mapped track info, only the VLC player gets the selection.
    if (mappedTrackInfo != null) {
        for (i in 0 until mappedTrackInfo.rendererCount) {
            if (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_AUDIO) {
                val trackGroups = mappedTrackInfo.getTrackGroups(i)
                // The same TrackInfo indices go to both players. VLC receives trackIndex as its
                // audio track id.
                val override = DefaultTrackSelector.SelectionOverride(selectedTrack.groupIndex, selectedTrack.trackIndex)
                val newParameters = trackSelector.buildUponParameters()
                    .setSelectionOverride(i, trackGroups, override)
                    .build()
                trackSelector.setParameters(newParameters)
                // Only the first audio renderer gets the override.
                break
            }
        }
    }
    mediaPlayer.value?.setAudioTrack(selectedTrack.trackIndex)
}

private fun subtitleTrackSelected(
    trackSelector: DefaultTrackSelector,
    activeSubtitleTrack: MutableState<TrackInfo?>,
    mediaPlayer: MutableState<MediaPlayer?>,
    selectedTrack: TrackInfo?
) {
    activeSubtitleTrack.value = selectedTrack
    val mappedTrackInfo = trackSelector.currentMappedTrackInfo
    if (mappedTrackInfo != null) {
        for (i in 0 until mappedTrackInfo.rendererCount) {
            if (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                val trackGroups = mappedTrackInfo.getTrackGroups(i)
                // A null track turns subtitles off: overrides are cleared and the text renderer is
                // disabled.
                val newParameters = if (selectedTrack == null) {
                    trackSelector.buildUponParameters()
                        .clearSelectionOverrides(i)
                        .setRendererDisabled(i, true)
                        .build()
                } else {
                    val override = DefaultTrackSelector.SelectionOverride(selectedTrack.groupIndex, selectedTrack.trackIndex)
                    trackSelector.buildUponParameters()
                        .setSelectionOverride(i, trackGroups, override)
                        .setRendererDisabled(i, false)
                        .build()
                }
                trackSelector.setParameters(newParameters)
                break
            }
        }
    }
    if (selectedTrack == null) {
        // -1 turns VLC subtitles off.
        mediaPlayer.value?.setSpuTrack(-1)
    } else {
        mediaPlayer.value?.setSpuTrack(selectedTrack.trackIndex)
    }
}
