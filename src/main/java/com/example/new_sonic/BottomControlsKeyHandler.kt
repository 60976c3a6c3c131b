/*
 * Translates TV remote key presses into actions on a row of player control buttons plus a seek
 * slider, in two variants: a row of eight buttons, and an episodes row of nine. Both keep the
 * selection in two shared Compose states, a slider-focus flag and a button index. Up/down and
 * left/right update these states, and center/enter reads them to pick the callback to run.
 * Key-down events for the listed keys are consumed, and any other event is returned unhandled.
 */
package com.example.new_sonic

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent

/**
 * Implements the key lambda itself, so an instance can be passed wherever a (KeyEvent) -> Boolean
 * handler is expected. focusedIndexState selects one of eight buttons, 0..7, in the order of the
 * center/enter branch.
 */
class BottomControlsKeyHandler(
    private val isTvDevice: Boolean,
    private val restartUITimer: () -> Unit,
    private val playPauseFocusRequester: FocusRequester,
    private val onExitClick: () -> Unit,
    private val onBackward10s: () -> Unit,
    private val onPlayPause: () -> Unit,
    private val onForward10s: () -> Unit,
    private val onTrackSelection: () -> Unit,
    private val onAspectRatioChange: () -> Unit,
    private val onPipClick: () -> Unit,
    private val onPlaybackSpeedClick: () -> Unit,
    private val onBackPressed: () -> Unit,
    private val sliderFocusedState: MutableState<Boolean>,
    private val focusedIndexState: MutableState<Int>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // On non-TV devices every key returns false, so the event is passed on to other handlers.
        if (!isTvDevice) return false
        val nativeEvent: AndroidKeyEvent = event.nativeKeyEvent
        if (nativeEvent.action == AndroidKeyEvent.ACTION_DOWN) {
            return when (nativeEvent.keyCode) {
                AndroidKeyEvent.KEYCODE_DPAD_UP -> {
                    // Up only moves the logical focus to the slider and leaves the button index as
                    // it was.
                    sliderFocusedState.value = true
                    restartUITimer()
                    return true
                }
                AndroidKeyEvent.KEYCODE_DPAD_DOWN -> {
                    restartUITimer()
                    sliderFocusedState.value = false
                    // Down clears slider focus and moves the actual Compose focus to the
                    // play/pause button, but focusedIndexState is not changed here.
                    playPauseFocusRequester.requestFocus()
                    return true
                }
                AndroidKeyEvent.KEYCODE_DPAD_LEFT -> {
                    restartUITimer()
                    // While the slider is focused, left/right do not move the button focus
                    if (!sliderFocusedState.value) {
                        // Clamped at 0, so a left press on index 0 stays on 0 instead of wrapping
                        // to the last button.
                        focusedIndexState.value = (focusedIndexState.value - 1).coerceAtLeast(0)
                    }
                    return true
                }
                AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> {
                    restartUITimer()
                    if (!sliderFocusedState.value) {
                        // Clamped at 7, the last button, so a right press on 7 stays on 7.
                        focusedIndexState.value = (focusedIndexState.value + 1).coerceAtMost(7)
                    }
                    return true
                }
                AndroidKeyEvent.KEYCODE_DPAD_CENTER, AndroidKeyEvent.KEYCODE_ENTER -> {
                    restartUITimer()
                    // Handle center/enter action for each button
                    if (!sliderFocusedState.value) {
                        // An index outside 0..7 matches no branch, so nothing runs, but the key is
                        // still reported as handled.
                        when (focusedIndexState.value) {
                            0 -> onExitClick()
                            1 -> onBackward10s()
                            2 -> onPlayPause()
                            3 -> onForward10s()
                            4 -> onTrackSelection()
                            5 -> onAspectRatioChange()
                            6 -> onPipClick()
                            7 -> onPlaybackSpeedClick()
                        }
                    }
                    return true
                }
                AndroidKeyEvent.KEYCODE_BACK -> {
                    // Back is reported handled after onBackPressed, so the event is not passed on.
                    onBackPressed()
                    return true
                }
                else -> false
            }
        }
        return false
    }
}

/**
 * Uses the same scheme with an extra episode-menu button at index 1, which shifts the later
 * buttons up by one, so the index ranges over 0..8. Unlike BottomControlsKeyHandler it has no TV
 * check and handles keys on every device.
 */
class EpisodesBottomControlsKeyHandler(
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
        // Delegates to handleKeyEvent, which takes the platform event directly and is public, so
        // it can also be called outside Compose key handling.
        return handleKeyEvent(event.nativeKeyEvent)
    }

    fun handleKeyEvent(event: AndroidKeyEvent): Boolean {
        if (event.action == AndroidKeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                AndroidKeyEvent.KEYCODE_BACK -> {
                    // Back is checked first and does not restart the UI timer.
                    onBackPressed()
                    return true
                }

                AndroidKeyEvent.KEYCODE_DPAD_UP -> {
                    isSliderFocused.value = true
                    restartUITimer()
                    return true
                }

                AndroidKeyEvent.KEYCODE_DPAD_DOWN -> {
                    isSliderFocused.value = false
                    // Down clears slider focus and requests focus through exitFocusRequester,
                    // without restarting the UI timer.
                    exitFocusRequester.requestFocus()
                    return true
                }

                AndroidKeyEvent.KEYCODE_DPAD_LEFT -> {
                    restartUITimer()
                    if (!isSliderFocused.value) {
                        focusedIndex.value = (focusedIndex.value - 1).coerceAtLeast(0)
                    }
                    return true
                }

                AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> {
                    restartUITimer()
                    if (!isSliderFocused.value) {
                        // Clamped at 8, so a right press on index 8 stays on 8.
                        focusedIndex.value = (focusedIndex.value + 1).coerceAtMost(8)
                    }
                    return true
                }

                AndroidKeyEvent.KEYCODE_DPAD_CENTER, AndroidKeyEvent.KEYCODE_ENTER -> {
                    restartUITimer()
                    if (!isSliderFocused.value) {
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
        // Key-up events and unlisted keys fall through to false.
        return false
    }
}
