/*
 * Draws a focusable back card for the user info screen, passing isTV on to AdaptiveFocusableCard.
 * Clicking either the card or the arrow icon inside it pops the navigation back stack once.
 */
package com.example.new_sonic

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController

/**
 * Back card of the user info screen; both the card and its icon button pop the back stack.
 */
class UserInfoAdaptiveCardContent(
    private val navController: NavController,
    private val isTV: Boolean
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Keyed on navController, so the same lambda instance survives recompositions.
        val onBackClick = remember(navController) {
            {
                navController.popBackStack()
                // popBackStack returns a Boolean, so the trailing Unit gives the lambda the () ->
                // Unit type that onClick expects.
                Unit
            }
        }
        AdaptiveFocusableCard(
            onClick = onBackClick,
            isTV = isTV,
            content = {
                val onIconClick = remember(navController) {
                    {
                        // This repeats the card's action, so a tap on the icon button goes back
                        // just like a tap on the card.
                        navController.popBackStack()
                        Unit
                    }
                }
                IconButton(
                    onClick = onIconClick,
                    content = {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = null
                        )
                    }
                )
            }
        )
    }
}
