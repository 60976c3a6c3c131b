/*
 * Renders one series card that, when clicked, navigates to the item_details route with the series
 * id and the series segment.
 */
package com.example.new_sonic

import androidx.compose.runtime.Composable
import androidx.navigation.NavController

@Composable
internal fun SeriesItemContent(
    item: Map<String, Any>,
    isTV: Boolean,
    navController: NavController
) {
    val mediaItem = mapToMediaItem(item)
    val onItemClick: () -> Unit =
        { navController.navigate("item_details/${mediaItem.id}/series") }
    SeriesItemCard(mediaItem, onItemClick, isTV)
}
