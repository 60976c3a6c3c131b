/*
 * Draws a back-arrow icon button that pops the back stack. The BoxScope receiver means it can only
 * be called from Box content lambdas.
 */
package com.example.new_sonic

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController

@Composable
internal fun BoxScope.PopBackIconContent(
    navController: NavController
) {
    val onBackClick: () -> Unit = remember(navController) {
        { navController.popBackStack(); Unit }
    }
    IconButton(onClick = onBackClick) {
        // AutoMirrored flips the arrow in right-to-left layouts. With a null contentDescription,
        // the icon itself has no spoken label.
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
    }
}
