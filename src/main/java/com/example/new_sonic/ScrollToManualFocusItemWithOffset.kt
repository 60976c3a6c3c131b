package com.example.new_sonic

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

suspend fun scrollToManualFocusItemWithOffset(
    listState: LazyListState, manualFocusIndex: MutableState<Int>
) {
    val offset = 100
    val index = manualFocusIndex.value
    // The list scrolls a further 100 px past the item's start, unlike scrollToManualFocusItem.
    listState.animateScrollToItem(index, scrollOffset = offset)
}
