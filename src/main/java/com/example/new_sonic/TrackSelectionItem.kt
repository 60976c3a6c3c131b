/*
 * Draws one track as a full-width clickable text, styled by isActive and by the row's own focus
 * state. The caller's FocusRequester lets the dialog move focus to a given row.
 */
package com.example.new_sonic

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// One row of TrackSelectionDialog: the active track is bold orange, the focused row (TV) blue.
@Composable
fun TrackSelectionItem(
    track: TrackInfo,
    isActive: Boolean,
    isTv: Boolean,
    focusRequester: FocusRequester,
    onSelect: (TrackInfo) -> Unit
) {
    // Each row keeps its own focus flag, set by onFocusChanged. Only a TV reads it, so on touch
    // devices a focus change alters nothing visible.
    val isFocused = remember { mutableStateOf(false) }
    // Modifier order matters here. focusRequester and onFocusChanged sit before clickable, whose
    // focus target they act on. background comes before padding, so the highlight fills the padded
    // area as well.
    Text(
        text = track.name,
        color = if (isActive) Color(0xFFFFA500) else Color.White,
        fontSize = 16.sp,
        fontWeight = if (isActive) FontWeight.Bold else FontWeight.Normal,
        modifier = Modifier
            .fillMaxWidth()
            .focusRequester(focusRequester)
            .onFocusChanged { isFocused.value = it.isFocused }
            .clickable { onSelect(track) }
            .background(if (isTv && isFocused.value) Color(0xFF1E88E5) else Color.Transparent)
            .padding(8.dp)
    )
}
