package com.example.new_sonic

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun MovieBottomControls(
    focusRequester: FocusRequester,
    isTvDevice: Boolean,
    position: Long,
    duration: Long,
    isPlaying: Boolean,
    onSeek: (Long) -> Unit,
    restartUITimer: () -> Unit,
    onPlayPause: () -> Unit,
    onForward10s: () -> Unit,
    onBackward10s: () -> Unit,
    onTrackSelection: () -> Unit,
    onAspectRatioChange: () -> Unit,
    onPipClick: () -> Unit,
    onPlaybackSpeedClick: () -> Unit,
    onExitClick: () -> Unit,
    onBackPressed: () -> Unit,
    modifier: Modifier = Modifier
) {
    val exitFocusRequester = remember { FocusRequester() }
    val minus10sFocusRequester = remember { FocusRequester() }
    val playPauseFocusRequester = remember { FocusRequester() }
    val plus10sFocusRequester = remember { FocusRequester() }
    val aspectRatioFocusRequester = remember { FocusRequester() }
    val pipFocusRequester = remember { FocusRequester() }
    val tracksFocusRequester = remember { FocusRequester() }
    val playbackSpeedFocusRequester = remember { FocusRequester() }
    val sliderFocusRequester = remember { FocusRequester() }

    var isSliderFocused = remember { mutableStateOf(false) }
    // Index 2 is play/pause, so TV navigation starts on the centre button. Indices 0..7 follow the
    // on-screen button order and must match the when in the Enter branch below.
    val focusedIndex = remember { mutableStateOf(2) }

    val tvPadding = if (isTvDevice) 16.dp else 8.dp
    val tvSpacing = if (isTvDevice) 24.dp else 16.dp
    val tvButtonSize = if (isTvDevice) 60.dp else 45.dp
    val tvIconSize = if (isTvDevice) 40.dp else 32.dp


    var tvTextSize = if (isTvDevice) 18.sp else 14.sp
    var tvSliderHeight = if (isTvDevice) 24.sp else 18.sp


    // Runs only while the slider holds focus. Compose passes onKeyEvent from the focused node up
    // to its parents, so returning true here keeps left/right from also moving focusedIndex in the
    // Box handler.
    val handleSliderKeyEvent: (KeyEvent) -> Boolean = { event ->
        when (event.nativeKeyEvent.action) {
            android.view.KeyEvent.ACTION_DOWN -> when (event.nativeKeyEvent.keyCode) {
                android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    // Each right press jumps 60 000 ms, capped at the end: position 5 400 000 with
                    // duration 5 430 000 seeks to 5 430 000, not 5 460 000.
                    val newPosition = (position + 60_000).coerceAtMost(duration)
                    restartUITimer() // Redémarrer le timer lors d'un interaction avec le slider
                    onSeek(newPosition)
                    true
                }
                android.view.KeyEvent.KEYCODE_DPAD_LEFT -> {
                    // Example: position 30 000 gives -30 000, which is clamped to 0.
                    val newPosition = (position - 60_000).coerceAtLeast(0)
                    restartUITimer() // Redémarrer le timer lors d'un interaction avec le slider
                    onSeek(newPosition)
                    true
                }
                // Enter leaves the slider. Clearing the flag first turns off the slider's
                // focusable before focus moves back to play/pause.
                android.view.KeyEvent.KEYCODE_DPAD_CENTER, android.view.KeyEvent.KEYCODE_ENTER -> {
                    isSliderFocused.value = false
                    playPauseFocusRequester.requestFocus()

                    true
                }
                else -> false
            }
            else -> { false }
        }
    }

    // Keyed on the flag, so this reruns only when it changes. Effects run after composition, so
    // the slider's focusable(enabled = true) is already applied when focus is requested.
    LaunchedEffect(isSliderFocused.value) {
        if (isSliderFocused.value) {
            sliderFocusRequester.requestFocus()
        }
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color(1074074149),
                        Color(1610945061),
                        Color(2416251429),
                        Color(3221557797),
                        Color(3758428709),
                        Color(4278522405)
                    )
                )
            )
            .focusRequester(focusRequester)
            .focusable()
            // Remote-control navigation across the control buttons
            .onKeyEvent { event ->
                if (!isTvDevice || event.nativeKeyEvent.action != android.view.KeyEvent.ACTION_DOWN) {
                    // Touch devices and key-up events are not consumed, so each press acts once,
                    // on ACTION_DOWN.
                    false
                } else {
                    // Every key-down on TV keeps the controls visible, including keys that fall
                    // through to false.
                    restartUITimer()
                    when (event.nativeKeyEvent.keyCode) {
                        android.view.KeyEvent.KEYCODE_DPAD_LEFT -> {
                            // No wrap-around: left on Exit (0) stays on 0.
                            focusedIndex.value = (focusedIndex.value - 1).coerceAtLeast(0)
                            true
                        }
                        android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> {
                            // 7 is the last index (playback speed). A new button needs this bound
                            // and the Enter mapping updated together.
                            focusedIndex.value = (focusedIndex.value + 1).coerceAtMost(7)
                            true
                        }
                        android.view.KeyEvent.KEYCODE_DPAD_UP -> {
                            // Only sets the flag. The LaunchedEffect above moves the focus.
                            isSliderFocused.value = true
                            true
                        }
                        android.view.KeyEvent.KEYCODE_DPAD_DOWN -> {
                            isSliderFocused.value = false
                            playPauseFocusRequester.requestFocus()
                            true
                        }
                        android.view.KeyEvent.KEYCODE_DPAD_CENTER, android.view.KeyEvent.KEYCODE_ENTER -> {
                            // Acts on the highlighted index, not on real Compose focus, which
                            // stays on this Box while navigating buttons.
                            when (focusedIndex.value) {
                                0 -> onExitClick()
                                1 -> onBackward10s()
                                2 -> onPlayPause()
                                3 -> onForward10s()
                                4 -> onTrackSelection()
                                5 -> onAspectRatioChange()
                                6 -> onPipClick()
                                7 -> onPlaybackSpeedClick()
                            }
                            true
                        }
                        // Back is consumed here, so onBackPressed is the only back handling while
                        // this Box has focus.
                        android.view.KeyEvent.KEYCODE_BACK -> {
                            onBackPressed()
                            true
                        }
                        else -> false
                    }
                }
            }
    ) {
        Column( modifier = Modifier.
        padding(
            tvPadding
        ) ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = formatTime(position),
                    color = Color.White,
                    fontSize = tvTextSize
                )

                Text(
                    text = formatTime(duration),
                    color = Color.White,
                    fontSize = tvTextSize
                )
            }

            // Position is in milliseconds as Float. Float holds whole numbers exactly only up to
            // 16 777 216 (about 4 h 40 min), and toLong drops any fraction from the drag value.
            Slider(
                value = position.toFloat(),
                onValueChange = { onSeek(it.toLong()) },
                modifier = Modifier
                    .focusRequester(sliderFocusRequester)
                    .focusable(enabled = isSliderFocused.value)
                    .onKeyEvent(handleSliderKeyEvent)
                    .background(if (isSliderFocused.value) Color.LightGray.copy(alpha = 0.2f) else Color.Transparent),
                valueRange = 0f..duration.toFloat(),
                colors = SliderDefaults.colors(
                    thumbColor = Color.White,
                    activeTrackColor = Color.White,
                    inactiveTrackColor = Color.Gray
                )
            )
            // Three rows of weight 1f each take a third of the width: Exit on the left, seek and
            // play in the centre, the remaining buttons on the right.
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ){
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                )
                {
                    FocusableIconButton(
                        isFocused = focusedIndex.value == 0,
                        icon = R.drawable.exit_icon,
                        contentDescription = "Exit",
                        onClick = onExitClick,
                        focusRequester = exitFocusRequester,
                        iconSize = tvIconSize


                    )
                    Spacer(modifier = Modifier.width(tvSpacing))
                }

                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement =  Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    FocusableIconButton(
                        isFocused = focusedIndex.value == 1,
                        icon = R.drawable.rewind_10,
                        contentDescription = "Rewind 10s",
                        onClick = onBackward10s,
                        focusRequester = minus10sFocusRequester,
                        iconSize = tvIconSize


                    )
                    Spacer(modifier = Modifier.width(tvSpacing))
                    FocusableIconButton(
                        isFocused = focusedIndex.value == 2 && isTvDevice,
                        icon = if (isPlaying) R.drawable.pause else R.drawable.play,
                        contentDescription = "Play/Pause",
                        onClick = onPlayPause,
                        focusRequester = playPauseFocusRequester,
                        iconSize = tvIconSize


                    )
                    Spacer(modifier = Modifier.width(tvSpacing))
                    FocusableIconButton(
                        isFocused = focusedIndex.value == 3,
                        icon = R.drawable.forward_10,
                        contentDescription = "Forward 10s",
                        onClick = onForward10s,
                        focusRequester = plus10sFocusRequester,
                        iconSize = tvIconSize

                    )
                }



                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    FocusableIconButton(
                        isFocused = focusedIndex.value == 4,
                        icon = R.drawable.subtitles,
                        contentDescription = "Subtitles",
                        onClick = onTrackSelection,
                        focusRequester = tracksFocusRequester,
                        iconSize = tvIconSize
                    )
                    Spacer(modifier = Modifier.width(tvSpacing))
                    FocusableIconButton(
                        isFocused = focusedIndex.value == 5,
                        icon = R.drawable.aspect_ratio,
                        contentDescription = "Aspect Ratio",
                        onClick = onAspectRatioChange,
                        focusRequester = aspectRatioFocusRequester,
                        iconSize = tvIconSize
                    )
                    Spacer(modifier = Modifier.width(tvSpacing))
                    FocusableIconButton(
                        isFocused = focusedIndex.value == 6,
                        icon = R.drawable.picture_in_picture,
                        contentDescription = "PiP Mode",
                        onClick = onPipClick,
                        focusRequester = pipFocusRequester,
                        iconSize = tvIconSize
                    )
                    Spacer(modifier = Modifier.width(tvSpacing))
                    FocusableIconButton(
                        isFocused = focusedIndex.value == 7,
                        icon = R.drawable.vlc_vitesse,
                        contentDescription = "Speed playback",
                        onClick = onPlaybackSpeedClick,
                        focusRequester = playbackSpeedFocusRequester,
                        iconSize = tvIconSize
                    )
                    Spacer(modifier = Modifier.width(8.dp)) }
            }
        }
    }
}
