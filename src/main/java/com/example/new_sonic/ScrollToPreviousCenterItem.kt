/*
 * Animates the list one item back from the visible item matching centerItemIndex, stopping at
 * index 0, and does nothing if no visible item matches.
 */
package com.example.new_sonic

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State

/**
 * Coroutine untuk menggeser list ke kategori sebelumnya secara animated.
 */

internal class ScrollToPreviousCenterItem(
    private val listState: LazyListState,
    private val shouldUseInfiniteScroll: Boolean,
    private val subcategories: List<Map<String, Any>>,
    private val centerItemIndex: State<Int>
) {

    suspend fun scroll() {
        val visibleItems = listState.layoutInfo.visibleItemsInfo
        // Under infinite scroll, indexes are compared modulo subcategories.size, so the first
        // visible copy of the center subcategory is used.
        val centerItem = visibleItems.firstOrNull { item ->
            (if (shouldUseInfiniteScroll) item.index % subcategories.size else item.index) == centerItemIndex.value
        }

        centerItem?.let {
            val targetIndex = (it.index - 1).coerceAtLeast(0)
            listState.animateScrollToItem(targetIndex)
        }
    }
}
