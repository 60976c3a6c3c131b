/*
 * Draws a full-width, rounded, elevated logout button whose only action is to set the shared
 * showDialog state to true. Whatever shows the confirmation dialog has to observe that state,
 * since nothing here does the logout itself.
 */
package com.example.new_sonic

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Red full-width button that opens the confirmation dialog.
 */
class UserInfoLogoutContent(
    private val showDialog: MutableState<Boolean>
) : @Composable (BoxScope) -> Unit {

    @Composable
    override fun invoke(scope: BoxScope) {
        // The click lambda is remembered without keys, so it is created once per composition
        // position and keeps writing to the showDialog state it first captured. The red container
        // is drawn at 80% alpha.
        Button(
            onClick = remember { { showDialog.value = true } },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(30.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color.Red.copy(alpha = 0.8f)),
            elevation = ButtonDefaults.buttonElevation(defaultElevation = 6.dp),
            content = { Text("Logout") }
        )
    }
}
