/*
 * Shows one favorite channel card whose click opens the channel player through
 * navigateToChannelPlayerFavSearch, with the whole favorites list passed along as context.
 */
package com.example.new_sonic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController

@Composable
internal fun ChannelItemContent(
    item: Map<String, Any>,
    navController: NavController,
    isTV: Boolean,
    favoriteChannels: MutableState<List<Int>>,
    channelDetails: MutableState<Map<Int, Map<String, Any>>>
) {
    val channelDetailsMap = channelDetails.value
    // Favorite ids with no entry in channelDetails are dropped. For example, ids [3, 7] with only
    // 3 loaded give a one-element list that keeps favorite order.
    val detailsList = favoriteChannels.value.mapNotNull { channelDetailsMap[it] }

    val onItemClick: () -> Unit = remember(navController, item, detailsList) {
        {
            navigateToChannelPlayerFavSearch(
                navController,
                item,
                "Favorites",
                detailsList,
                -1
            )
        }
    }

    ChannelItemCard(item, onItemClick, isTV)
}
