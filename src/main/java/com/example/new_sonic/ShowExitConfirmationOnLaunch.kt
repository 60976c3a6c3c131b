package com.example.new_sonic

import androidx.compose.runtime.MutableState

// Body of the coroutine that opens the exit confirmation dialog.
internal fun showExitConfirmationOnLaunch(showExitConfirmation: MutableState<Boolean>) {
    // Only sets the flag; the dialog appears once composition reads it.
    showExitConfirmation.value = true
}
