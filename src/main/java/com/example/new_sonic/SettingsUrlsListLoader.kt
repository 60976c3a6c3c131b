package com.example.new_sonic

import android.content.Context
import androidx.compose.runtime.MutableState

/**
 * Loads the server's URL list into serverUrls (isLoadingUrls is true meanwhile) and the saved
 * choice into selectedUrlId.
 */
class SettingsUrlsListLoader(
    private val apiService: ApiService,
    private val context: Context,
    private val isLoadingUrls: MutableState<Boolean>,
    private val serverUrls: MutableState<List<Map<String, Any?>>?>,
    private val selectedUrlId: MutableState<Int?>
) {
    suspend operator fun invoke() {
        isLoadingUrls.value = true
        serverUrls.value = apiService.getServerUrls()
        selectedUrlId.value = loadSelectedUrl(context)
        isLoadingUrls.value = false
    }
}
