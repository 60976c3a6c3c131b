/*
 * Wraps the back-arrow icon in an adaptive card whose own click also pops the back stack.
 */
package com.example.new_sonic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController

@Composable
internal fun AdaptiveCardContent(
    navController: NavController,
    isTV: Boolean
) {
    // Keyed on navController; the trailing Unit discards the Boolean that popBackStack returns.
    val onBackClick: () -> Unit = remember(navController) {
        { navController.popBackStack(); Unit }
    }
    AdaptiveFocusableCard(
        onClick = onBackClick,
        isTV = isTV,
        content = { PopBackIconContent(navController) }
    )
}
