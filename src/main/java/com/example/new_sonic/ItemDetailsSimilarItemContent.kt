/*
 * Renders one card in a lazy list of similar items, choosing a movie or series card by itemType
 * and sizing it for TV or phone. Tapping a card navigates to that item's details route with the
 * same type segment.
 */
package com.example.new_sonic

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

internal class ItemDetailsSimilarItemContent(
    private val similarItems: List<MediaItem>,
    private val isTV: Boolean,
    private val itemType: String,
    private val navController: NavController
) {
    
    /**
     * Called with an item's position in the lazy list; index must lie within similarItems, or the
     * lookup throws IndexOutOfBoundsException.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val item = similarItems[index]
        // TV cards are 160 by 240 dp and other cards 120 by 180 dp, so both keep a 2:3
        // width-to-height ratio.
        val cardWidth = if (isTV) 160.dp else 120.dp
        val cardHeight = if (isTV) 240.dp else 180.dp
        val cardModifier = Modifier
            .width(cardWidth)
            .height(cardHeight)
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surface)
        
        // Only movies and series have a card; other item types render nothing
        when (itemType) {
            "movies" -> {
                // Keyed on navController and item, so the click lambda is rebuilt only when either
                // changes and the card gets a stable callback across recompositions.
                val onMovieClick = remember(navController, item) {
                    {
                        // For an item with id 42 this navigates to item_details/42/movies.
                        navController.navigate("item_details/${item.id}/movies")
                    }
                }
                
                MovieItemCard(
                    item = item,
                    onMovieClick = onMovieClick,
                    isTV = isTV,
                    cardModifier = cardModifier
                )
            }
            "series" -> {
                val onSeriesClick = remember(navController, item) {
                    {
                        navController.navigate("item_details/${item.id}/series")
                    }
                }
                
                SeriesItemCard(
                    item = item,
                    onSeriesClick = onSeriesClick,
                    isTV = isTV,
                    cardModifier = cardModifier
                )
            }
        }
    }
}
