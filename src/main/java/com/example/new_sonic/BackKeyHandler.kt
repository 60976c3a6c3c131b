package com.example.new_sonic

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
            // ACTION_DOWN (0) of the Back key (4)
            event.nativeKeyEvent.action == 0 &&
                    event.nativeKeyEvent.keyCode == 4 -> {
                // An open drawer takes the back press first, so back closes it instead of
                // navigating.
                when {
                    isDrawerVisibleState.value ->
                        viewModel.setDrawerVisibility(false)
                    else ->
                        viewModel.handleBackPress(navController)
                }
                // Only the down event is consumed; the up event and other keys return false.
                return true
            }
        }
        return false
    }
}
