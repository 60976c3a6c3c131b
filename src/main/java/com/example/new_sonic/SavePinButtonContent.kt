/*
 * Save button for the PIN dialog: on click it trims the typed PIN, stores it in private shared
 * preferences and closes the dialog when it is long enough, otherwise shows a toast and leaves the
 * dialog open.
 */
package com.example.new_sonic

import android.app.Activity
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

// Save button of the PIN dialog.
internal class SavePinButtonContent(
    private val viewModel: HomeViewModel,
    private val context: Context
) {
    @Composable
    operator fun invoke(boxScope: BoxScope) {
        Button(
            onClick = remember(viewModel, context) {
                {
                    val newPin = viewModel.tempPinInput.trim()
                    // Only length is checked, so "  ab12 " trims to four characters and is saved.
                    if (newPin.length >= 4) {
                        (context as Activity).getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
                            .edit()
                            .putString("mature_content_pin", newPin)
                            .apply()
                        // Runs only after the save, so a short PIN never closes the dialog.
                        viewModel.showPinDialog = false
                    } else {
                        Toast.makeText(context, "PIN must be at least 4 digits", Toast.LENGTH_SHORT).show()
                    }
                }
            },
            content = { Text("Save") }
        )
    }
}
