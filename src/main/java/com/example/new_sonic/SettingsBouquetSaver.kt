/*
 * Saves the bouquet selection map held in idBoolMap through saveBouquetSelections, then calls
 * onSettingsUpdated.
 */
package com.example.new_sonic

import android.content.Context
import androidx.compose.runtime.MutableState

class SettingsBouquetSaver(
    private val context: Context,
    private val onSettingsUpdated: () -> Unit,
    private val idBoolMap: MutableState<Map<String, Boolean>?>
) {
    suspend operator fun invoke() {
        saveBouquetSelections(context, idBoolMap.value)
        // Runs only after the suspending save call has returned.
        onSettingsUpdated()
    }
}
