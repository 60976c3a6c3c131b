/*
 * Lays out the favorite channels as a horizontal list by resolving each favorite id to its details
 * map and rendering each entry with ChannelItemContent.
 */
package com.example.new_sonic

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

@Composable
internal fun LazyItemScope.HorizontalChannelsItem(
    isTV: Boolean,
    favoriteChannels: MutableState<List<Int>>,
    channelDetails: MutableState<Map<Int, Map<String, Any>>>,
    navController: NavController
) {
    val detailsMap = channelDetails.value
    val channelDetailsList = favoriteChannels.value.mapNotNull { detailsMap[it] }
    HorizontalItemList(channelDetailsList, isTV) { item ->
        ChannelItemContent(item, navController, isTV, favoriteChannels, channelDetails)
    }
}
