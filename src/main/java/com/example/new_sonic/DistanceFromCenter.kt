/*
 * Gives how far the item at index sits from the viewport's horizontal center, in units of 1.5 item
 * widths. The value is negative before the center and positive after it, and 0 when no items are
 * visible.
 */
package com.example.new_sonic

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

/**
 * Menghitung jarak item terhadap titik tengah viewport list.
 */

internal class DistanceFromCenter(
    private val listState: LazyListState,
    private val density: Density,
    private val index: Int,
    private val itemWidth: Dp
) : () -> Float {

    override fun invoke(): Float {
        val layoutInfo = listState.layoutInfo
        if (layoutInfo.visibleItemsInfo.isEmpty()) return 0f

        val center = layoutInfo.viewportStartOffset + layoutInfo.viewportSize.width / 2
        val itemInfo = layoutInfo.visibleItemsInfo.firstOrNull { it.index == index }

        val itemCenter = itemInfo?.let { it.offset + it.size / 2 } ?: 0

        val maxDistance = with(density) { itemWidth.toPx() * 1.5f }
        // For example, itemWidth 100dp at density 2 gives maxDistance 300px, and a viewport width
        // of 1000 from start 0 gives center 500. An item at offset 550 with size 200 has its
        // center at 650, so the result is 0.5. An index that is not visible counts as centered at
        // 0.
        return (itemCenter - center).toFloat() / maxDistance
    }
}
