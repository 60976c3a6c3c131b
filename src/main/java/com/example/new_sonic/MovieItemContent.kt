/*
 * Renders one movie card that, when clicked, navigates to the item_details route with the movie's
 * id and the movies segment.
 */
package com.example.new_sonic

import androidx.compose.runtime.Composable
import androidx.navigation.NavController

@Composable
internal fun MovieItemContent(
    item: Map<String, Any>,
    isTV: Boolean,
    navController: NavController
) {
    val mediaItem = mapToMediaItem(item)
    val onItemClick: () -> Unit =
        { navController.navigate("item_details/${mediaItem.id}/movies") }
    MovieItemCard(mediaItem, onItemClick, isTV)
}
