package com.example.new_sonic

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

/**
 * Wraps the cast section so it can be emitted inside a lazy list item. All inputs are passed
 * unchanged to ActorList.
 */
internal class ItemDetailsLazyItemContent(
    private val actors: List<Actor>,
    private val isTV: Boolean,
    private val navController: NavController,
    private val itemType: String
) {
    
    /**
     * Declared as a LazyItemScope extension, so it can only be called from within a lazy list item
     * block.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Header with CAST title
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The explicit size, weight and family override the matching headlineSmall values,
                // and white ignores the theme. The Row adds no horizontal padding, so this 8dp is
                // the header's only inset.
                Text(
                    text = "CAST",
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 0.dp),
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.ExtraBold,
                    fontFamily = FontFamily.SansSerif,
                    style = MaterialTheme.typography.headlineSmall
                )
            }
            
            // Actors list
            ActorList(
                actors = actors,
                isTV = isTV,
                navController = navController,
                itemType = itemType
            )
        }
    }
}
