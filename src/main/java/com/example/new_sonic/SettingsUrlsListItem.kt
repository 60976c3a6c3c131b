/*
 * Settings list row labelled URLs List, shown as selected while focusedOption equals that string.
 * Clicking the row sets the focus key and launches SettingsUrlsListLoader in the supplied
 * coroutine scope. The loader gets the same loading-flag, URL-list and selected-id state holders
 * that this item holds.
 */
package com.example.new_sonic

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SettingsUrlsListItem(
    private val coroutineScope: CoroutineScope,
    private val apiService: ApiService,
    private val context: Context,
    private val isTV: Boolean,
    private val focusedOption: MutableState<String?>,
    private val isLoadingUrls: MutableState<Boolean>,
    private val serverUrls: MutableState<List<Map<String, Any?>>?>,
    private val selectedUrlId: MutableState<Int?>
) {
    @Composable
    operator fun LazyItemScope.invoke(
    ) {
        SettingsMenuItem(
            "URLs List",
            focusedOption.value == "URLs List",
            {
                focusedOption.value = "URLs List"
                // Each click launches a separate coroutine with a newly built loader, and this
                // code does not cancel earlier launches.
                coroutineScope.launch {
                    SettingsUrlsListLoader(apiService, context, isLoadingUrls, serverUrls, selectedUrlId)()
                }
            },
            isTV
        )
    }
}
