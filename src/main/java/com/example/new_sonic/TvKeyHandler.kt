/*
 * Handles TV remote keys for a screen whose overlay menu visibility lives in a shared Compose
 * state. Back hides the menu if it is shown and otherwise pops the navigation back stack.
 * Center/enter shows the menu and calls restartHideUiTimer with the same job and menu state.
 */
package com.example.new_sonic

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class TvKeyHandler(
    private val isTv: Boolean,
    private val navController: NavController,
    private val showMenu: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val hideUiJob: MutableState<Job?>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Off TV every event is left unhandled.
        if (!isTv) return false
        val nativeEvent: AndroidKeyEvent = event.nativeKeyEvent
        if (nativeEvent.action == AndroidKeyEvent.ACTION_DOWN) {
            return when (nativeEvent.keyCode) {
                AndroidKeyEvent.KEYCODE_BACK -> {
                    when (showMenu.value) {
                        true -> {
                            showMenu.value = false
                            true
                        }
                        false -> {
                            // The result of popBackStack is ignored, and back is reported handled
                            // either way.
                            navController.popBackStack()
                            true
                        }
                    }
                }
                AndroidKeyEvent.KEYCODE_DPAD_CENTER,
                AndroidKeyEvent.KEYCODE_ENTER -> {
                    // With the menu already visible, center/enter is still consumed but does not
                    // call restartHideUiTimer again.
                    if (!showMenu.value) {
                        // Show menu and restart hide timer
                        restartHideUiTimer(coroutineScope, hideUiJob, showMenu)
                        showMenu.value = true
                    }
                    true
                }
                else -> false
            }
        }
        // Key-up events are never consumed.
        return false
    }
}
