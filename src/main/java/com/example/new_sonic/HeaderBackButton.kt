/*
 * Shows a text button that passes back navigation, with the given NavController, to the view
 * model. It is composable slot content whose BoxScope is unused.
 */
package com.example.new_sonic

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

class HeaderBackButton(
    private val viewModel: CategoriesViewModel,
    private val navController: NavController
) : @Composable (BoxScope) -> Unit {
    @Composable
    override fun invoke(boxScope: BoxScope) {
        IconButton(
            onClick = { viewModel.handleBackPress(navController) }
        ) {
            Text("FromList")
        }
    }
}
