/*
 * Settings list row labelled Categories View, shown as selected while focusedOption equals Display
 * Mode; clicking the row stores that key.
 */
package com.example.new_sonic

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class SettingsDisplayModeItem(
    private val isTV: Boolean,
    private val focusedOption: MutableState<String?>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SettingsMenuItem(
            "Categories View",
            focusedOption.value == "Display Mode",
            {
                // The focus key here must match the string compared above, not the label.
                focusedOption.value = "Display Mode"
            },
            isTV
        )
    }
}
