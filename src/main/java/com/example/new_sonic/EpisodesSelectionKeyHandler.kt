/*
 * Turns TV remote key presses into episode list navigation: Compose passes each KeyEvent to
 * invoke, which unwraps the Android event for onKeyEvent. Up and down move a shared
 * manualFocusIndex and scroll listState in coroutines launched in scope. Left and right ask the
 * caller to switch seasons through onSeasonChange, and center or enter selects the focused
 * episode. Only key-down actions are handled, and the boolean result tells Compose whether the
 * event was consumed.
 */
package com.example.new_sonic

import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class EpisodesSelectionKeyHandler(
    private val isTvDevice: Boolean,
    private val currentSeasonIndex: Int,
    private val onSeasonChange: (Int) -> Unit,
    private val allSeasons: List<SeasonItem>,
    private val scope: CoroutineScope,
    private val season: SeasonItem,
    private val listState: LazyListState,
    private val onEpisodeSelected: (EpisodeItem) -> Unit,
    private val onBackPressed: () -> Unit,
    private val manualFocusIndex: MutableState<Int>
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean = onKeyEvent(keyEvent.nativeKeyEvent)

    // D-pad navigation through episodes and seasons; only handled on TV devices.
    fun onKeyEvent(event: NativeKeyEvent): Boolean {
        // On non-TV devices every key returns false, so the event goes on to other handlers.
        if (!isTvDevice) {
            return false
        }
        if (event.action == NativeKeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                NativeKeyEvent.KEYCODE_BACK -> {
                    onBackPressed()
                    return true
                }
                NativeKeyEvent.KEYCODE_DPAD_UP -> {
                    if (manualFocusIndex.value > 0) {
                        manualFocusIndex.value = manualFocusIndex.value - 1
                        scope.launch { listState.animateScrollToItem(manualFocusIndex.value) }
                    }
                    return true
                }
                NativeKeyEvent.KEYCODE_DPAD_DOWN -> {
                    // At the last episode this check fails and the key falls through to the final
                    // false, so it is not consumed.
                    if (manualFocusIndex.value < season.episodes.size - 1) {
                        manualFocusIndex.value = manualFocusIndex.value + 1
                        val lastVisibleIndex = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
                        // Scroll only when the focus approaches the end of the visible items
                        if (manualFocusIndex.value >= lastVisibleIndex - 2) {
                            scope.launch { listState.animateScrollToItem(manualFocusIndex.value) }
                        }
                        return true
                    }
                }
                NativeKeyEvent.KEYCODE_DPAD_LEFT -> {
                    // The key is consumed even at the first or last season, where no change is
                    // requested.
                    if (currentSeasonIndex > 0) {
                        onSeasonChange(currentSeasonIndex - 1)
                    }
                    return true
                }
                NativeKeyEvent.KEYCODE_DPAD_RIGHT -> {
                    if (currentSeasonIndex < allSeasons.size - 1) {
                        onSeasonChange(currentSeasonIndex + 1)
                    }
                    return true
                }
                NativeKeyEvent.KEYCODE_DPAD_CENTER, NativeKeyEvent.KEYCODE_ENTER -> {
                    // manualFocusIndex must be a valid index into season.episodes at this point.
                    onEpisodeSelected(season.episodes[manualFocusIndex.value])
                    return true
                }
            }
        }
        return false
    }

}
