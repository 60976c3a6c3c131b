/*
 * Animates the list to the stored focus index, then scrolls a further 100 pixels past that item's
 * start.
 */
package com.example.new_sonic

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

suspend fun scrollToManualFocusItemWithOffset(
    listState: LazyListState, manualFocusIndex: MutableState<Int>
) {
    listState.animateScrollToItem(manualFocusIndex.value, scrollOffset = 100)
}
