package com.example.new_sonic

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Dismiss button inside the exit confirmation card.
internal class ExitDismissButtonContent(
    private val onDismiss: () -> Unit
) {
    /**
     * Clicking only calls onDismiss, so any closing of the dialog must happen in that callback.
     * The label reads "Cancel".
     */
    @Composable
    operator fun invoke(boxScope: BoxScope) {
        Button(
            onClick = onDismiss,
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFF2C3E50)
            ),
            content = { Text("Cancel") }
        )
    }
}
