/*
 * Draws a transparent clickable area with a 48 dp button in its top-left corner, and both ask the
 * view model to show the drawer. It implements a composable (BoxScope) -> Unit so it can be passed
 * as Box slot content, but it never uses the scope it receives.
 */
package com.example.new_sonic

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class DrawerTriggerBox(
    private val viewModel: CategoriesViewModel
) : @Composable (BoxScope) -> Unit {
    @Composable
    override fun invoke(boxScope: BoxScope) {
        Box(
            modifier = Modifier
                .clickable(
                    onClick = {
                        Log.d("DrawerDebug", "Box area clicked")
                        viewModel.setDrawerVisibility(true)
                    }
                )
                .background(Color.Transparent),
            contentAlignment = Alignment.TopStart
        ) {
            // The button handles its own taps, so a tap on it does not also fire the outer
            // clickable. Each path logs its own message, so the logs show which one was hit.
            IconButton(
                onClick = {
                    Log.d("DrawerDebug", "IconButton clicked")
                    viewModel.setDrawerVisibility(true)
                },
                modifier = Modifier.size(48.dp)
            ) {
                Text("LL")
            }
        }
    }
}
