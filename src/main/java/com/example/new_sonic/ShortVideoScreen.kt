/*
 * Plays a video in a looping ExoPlayer behind a transparent, focusable layer that turns a click or
 * the release of an Enter-type key into onGifClick. The player is built once per gifPath and
 * released when it leaves the composition or is replaced. Focus is requested once, on the first
 * composition, so a remote's keys reach the layer without a touch first.
 */
package com.example.new_sonic

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView

/**
 * A provider's intro, looping full screen like a GIF until a click or Enter calls onGifClick.
 */
@Composable
fun ShortVideoScreen(gifPath: String, onGifClick: () -> Unit) {
    val context = LocalContext.current
    val focusRequester = remember { FocusRequester() }
    // Keyed on gifPath, so a new path builds a new player, and the DisposableEffect below, keyed
    // on that instance, releases the old one.
    val exoPlayer = remember(gifPath) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(gifPath))
            // REPEAT_MODE_ALL restarts the single item at its end, which gives the endless loop.
            repeatMode = Player.REPEAT_MODE_ALL
            prepare()
            // With playWhenReady set after prepare(), playback starts on its own as soon as enough
            // is buffered.
            playWhenReady = true
        }
    }
    // Without this release, each player built here would keep its decoder and network resources
    // after the screen closes.
    DisposableEffect(exoPlayer) { onDispose { exoPlayer.release() } }
    // The Unit key runs this only on the first composition, not again after a recomposition.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        AndroidView(
            factory = {
                PlayerView(it).apply {
                    player = exoPlayer
                    // No controller is shown, so no player controls take taps or keys away from
                    // the layer above.
                    useController = false
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                }
            },
            modifier = Modifier.fillMaxSize()
        )
        // Drawn over the player so it takes the clicks and the remote's keys.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .focusRequester(focusRequester)
                .onKeyEvent { event ->
                    val enter = event.key == Key.Enter || event.key == Key.DirectionCenter || event.key == Key.NumPadEnter
                    // onGifClick fires only on KeyUp, so one press gives one call, not one for
                    // KeyDown and one for KeyUp.
                    if (enter && event.type == KeyEventType.KeyUp) onGifClick()
                    // Returning true for both the down and the up event of an Enter-type key
                    // consumes them. Any other key returns false and goes on to other handlers.
                    enter
                }
                .focusable()
                .clickable(onClick = onGifClick)
        )
    }
}
