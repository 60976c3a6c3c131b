/*
 * Shows a card whose click pops the navigation back stack, with its body built by
 * ItemDetailsCardBody.
 */
package com.example.new_sonic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController

class ItemDetailsCardContent(
    private val navController: NavController,
    private val isTV: Boolean
) {
    @Composable
    fun Content() {
        // Remembered per navController, so recomposition keeps the same click lambda.
        val handleBack: () -> Unit = remember(navController) { { navController.popBackStack() } }

        AdaptiveFocusableCard(
            onClick = handleBack,
            isTV = isTV,
            content = ItemDetailsCardBody(navController)
        )
    }
}
