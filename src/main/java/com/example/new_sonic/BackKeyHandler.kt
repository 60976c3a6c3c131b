/*
 * Intercepts the back key for a Compose key handler. If the drawer state says it is open, the
 * drawer is closed. Otherwise the view model handles back navigation.
 */
package com.example.new_sonic

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.navigation.NavController

class BackKeyHandler(
    private val viewModel: CategoriesViewModel,
    private val navController: NavController,
    private val isDrawerVisibleState: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        when {
            // Only the back key's down event is consumed. Its up event and every other key return
            // false, so other handlers still receive them.
            event.nativeKeyEvent.action == AndroidKeyEvent.ACTION_DOWN &&
                    event.nativeKeyEvent.keyCode == AndroidKeyEvent.KEYCODE_BACK -> {
                when {
                    isDrawerVisibleState.value ->
                        viewModel.setDrawerVisibility(false)
                    else ->
                        viewModel.handleBackPress(navController)
                }
                return true
            }
        }
        return false
    }
}
