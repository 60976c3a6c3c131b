package com.example.new_sonic

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * One settings menu row: gaining focus (D-pad) or a click calls onSelect, which shows the row's
 * panel; the selected row is drawn in yellow.
 */
@Composable
fun SettingsMenuItem(title: String, isSelected: Boolean, onSelect: () -> Unit, isTV: Boolean) {
    AdaptiveFocusableCard(
        onClick = onSelect,
        isTV = isTV,
        modifier = Modifier.fillMaxWidth().onFocusChanged { if (it.isFocused) onSelect() }
    ) {
        Text(title, color = if (isSelected) Color.Yellow else Color.White, modifier = Modifier.padding(12.dp))
    }
}
