/*
 * Settings list row for Player Type, shown as selected while focusedOption equals that same
 * string; clicking the row stores it.
 */
package com.example.new_sonic

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class SettingsPlayerTypeItem(
    private val isTV: Boolean,
    private val focusedOption: MutableState<String?>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SettingsMenuItem(
            "Player Type",
            focusedOption.value == "Player Type",
            {
                // Here the label and the focus key are the same string.
                focusedOption.value = "Player Type"
            },
            isTV
        )
    }
}
