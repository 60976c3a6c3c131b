package com.example.new_sonic

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Confirm button inside the exit confirmation card.
internal class ExitConfirmButtonContent(
    private val onConfirm: () -> Unit
) {
    /**
     * Clicking only calls onConfirm, so any closing of the dialog must happen in that callback.
     * The label reads "Exit".
     */
    @Composable
    operator fun invoke(boxScope: BoxScope) {
        Button(
            onClick = onConfirm,
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFFE74C3C)
            ),
            content = { Text("Exit") }
        )
    }
}
