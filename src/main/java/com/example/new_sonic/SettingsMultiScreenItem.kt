/*
 * Settings list row labelled MultiScreen, shown as selected while focusedOption equals
 * Multi-Screen; clicking the row stores that key.
 */
package com.example.new_sonic

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class SettingsMultiScreenItem(
    private val isTV: Boolean,
    private val focusedOption: MutableState<String?>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SettingsMenuItem(
            "MultiScreen",
            focusedOption.value == "Multi-Screen",
            {
                // The hyphenated key must match the comparison above; it differs from the label.
                focusedOption.value = "Multi-Screen"
            },
            isTV
        )
    }
}
