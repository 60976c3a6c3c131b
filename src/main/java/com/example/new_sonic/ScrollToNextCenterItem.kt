/*
 * Animates the list one item past the visible item matching centerItemIndex, clamped to the last
 * index of displayItems, and does nothing if no visible item matches.
 */
package com.example.new_sonic

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State

/**
 * Coroutine untuk menggeser list ke kategori berikutnya secara animated.
 */

internal class ScrollToNextCenterItem(
    private val listState: LazyListState,
    private val shouldUseInfiniteScroll: Boolean,
    private val subcategories: List<Map<String, Any>>,
    private val centerItemIndex: State<Int>,
    private val displayItems: List<Map<String, Any>>
) {

    suspend fun scroll() {
        val visibleItems = listState.layoutInfo.visibleItemsInfo
        // With infinite scroll, list indexes wrap by subcategories.size. With 5 subcategories and
        // centerItemIndex 2, visible index 12 matches, so the target is 13.
        val centerItem = visibleItems.firstOrNull { item ->
            (if (shouldUseInfiniteScroll) item.index % subcategories.size else item.index) == centerItemIndex.value
        }

        centerItem?.let {
            val targetIndex = (it.index + 1).coerceAtMost(displayItems.lastIndex)
            listState.animateScrollToItem(targetIndex)
        }
    }
}
