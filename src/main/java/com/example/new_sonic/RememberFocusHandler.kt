/*
 * Bridges focus commands from CategoriesViewModel to a list of FocusRequesters kept across
 * recompositions. Each new focusAction value restarts an effect that either rebuilds the list with
 * a given count of requesters or, after 100 ms, focuses the requester at an index, optionally
 * animating the tab scroll. It then clears the action so each one is handled once. The returned
 * handler gives composables the requester for their index.
 */
package com.example.new_sonic

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Remembers a FocusHandler for managing focus requesters. This utility handles focus requests,
 * scrolling, and list management for focus requesters based on the provided actions from the view
 * model.
 */
@Composable
fun rememberFocusHandler(
    tabState: ScrollState,
    viewModel: CategoriesViewModel
): FocusHandler {
    val tabFocusRequesters = remember { mutableStateListOf<FocusRequester>() }
    val action = viewModel.focusAction.value
    val coroutineScope = rememberCoroutineScope()

    LaunchedEffect(action) {
        when (action) {
            is FocusAction.RequestFocus -> {
                // An out-of-range index skips the focus request, but the action is still cleared
                // below.
                if (tabFocusRequesters.size > action.index) {
                    delay(100)
                    tabFocusRequesters[action.index].requestFocus()
                }
                viewModel.clearFocusAction()
            }

            is FocusAction.RequestFocusWithScroll -> {
                if (tabFocusRequesters.size > action.index) {
                    delay(100)
                    tabFocusRequesters[action.index].requestFocus()
                    coroutineScope.launch { animateScrollToFocus(tabState, action) }
                }
                viewModel.clearFocusAction()
            }

            is FocusAction.ResetFocusNodes -> {
                tabFocusRequesters.clear()
                repeat(action.count) { tabFocusRequesters.add(FocusRequester()) }
                viewModel.clearFocusAction()
            }

            null -> return@LaunchedEffect
        }
    }

    return remember {
        object : FocusHandler {
            override fun getFocusRequester(index: Int): FocusRequester {
                // An index outside the list gets a fresh, unattached requester instead of an
                // exception.
                return tabFocusRequesters.getOrNull(index) ?: FocusRequester()
            }
        }
    }
}
