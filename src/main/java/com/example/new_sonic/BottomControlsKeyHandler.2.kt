package com.example.new_sonic

import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.nativeKeyEvent

/**
 * Handles keys for the bottom control row, where focusedIndex selects one of nine buttons, 0
 * through 8.
 */
class BottomControlsKeyHandler(
    private val restartUITimer: () -> Unit,
    private val exitFocusRequester: FocusRequester,
    private val onExit: () -> Unit,
    private val onEpisodeMenuClick: () -> Unit,
    private val onBackward10s: () -> Unit,
    private val onPlayPause: () -> Unit,
    private val onForward10s: () -> Unit,
    private val onTrackSelection: () -> Unit,
    private val onAspectRatioChange: () -> Unit,
    private val onPipClick: () -> Unit,
    private val onPlaybackSpeedClick: () -> Unit,
    private val onBackPressed: () -> Unit,
    private val isSliderFocused: MutableState<Boolean>,
    private val focusedIndex: MutableState<Int>
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        val nativeEvent = event.nativeKeyEvent
        return handleKeyEvent(nativeEvent)
    }

    fun handleKeyEvent(event: NativeKeyEvent): Boolean {
        // Only key-down events are acted on, and key-up falls through and returns false.
        if (event.action == NativeKeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                NativeKeyEvent.KEYCODE_BACK -> {
                    onBackPressed()
                    return true
                }

                // Up hands focus to the slider, and while it holds focus Left and Right leave the
                // button index alone.
                NativeKeyEvent.KEYCODE_DPAD_UP -> {
                    isSliderFocused.value = true
                    restartUITimer()
                    return true
                }

                // Down leaves the slider and moves focus to the exit control.
                NativeKeyEvent.KEYCODE_DPAD_DOWN -> {
                    isSliderFocused.value = false
                    exitFocusRequester.requestFocus()
                    return true
                }

                NativeKeyEvent.KEYCODE_DPAD_LEFT -> {
                    restartUITimer()
                    if (!isSliderFocused.value) {
                        // The index is clamped to 0..8 and does not wrap around.
                        focusedIndex.value = (focusedIndex.value - 1).coerceAtLeast(0)
                    }
                    return true
                }

                NativeKeyEvent.KEYCODE_DPAD_RIGHT -> {
                    restartUITimer()
                    if (!isSliderFocused.value) {
                        focusedIndex.value = (focusedIndex.value + 1).coerceAtMost(8)
                    }
                    return true
                }

                NativeKeyEvent.KEYCODE_DPAD_CENTER, NativeKeyEvent.KEYCODE_ENTER -> {
                    restartUITimer()
                    if (!isSliderFocused.value) {
                        // This numbering must match the button order, from 0 for exit to 8 for
                        // playback speed.
                        when (focusedIndex.value) {
                            0 -> onExit()

                            1 -> onEpisodeMenuClick()

                            2 -> onBackward10s()

                            3 -> onPlayPause()

                            4 -> onForward10s()

                            5 -> onTrackSelection()

                            6 -> onAspectRatioChange()

                            7 -> onPipClick()
                            8 -> onPlaybackSpeedClick()
                        }
                    }
                    restartUITimer()
                    return true
                }
            }
        }
        // Unhandled keys return false so other handlers can consume them.
        return false
    }
}
