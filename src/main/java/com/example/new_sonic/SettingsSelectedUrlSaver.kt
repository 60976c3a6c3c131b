/*
 * Saves the chosen URL id through saveSelectedUrl, and does nothing while selectedUrlId is null.
 */
package com.example.new_sonic

import android.content.Context
import androidx.compose.runtime.MutableState

class SettingsSelectedUrlSaver(
    private val context: Context,
    private val selectedUrlId: MutableState<Int?>
) {
    suspend operator fun invoke() {
        // This null check keeps the !! below from throwing.
        if (selectedUrlId.value != null) {
            saveSelectedUrl(context, selectedUrlId.value!!)
        }
    }
}
