/*
 * Animates the list so that the item at the stored focus index sits at the start, with no offset.
 */
package com.example.new_sonic

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

suspend fun scrollToManualFocusItem(
    listState: LazyListState,
    manualFocusIndex: MutableState<Int>
) {
    listState.animateScrollToItem(manualFocusIndex.value, scrollOffset = 0)
}
