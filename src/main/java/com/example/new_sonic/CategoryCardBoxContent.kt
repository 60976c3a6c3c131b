/*
 * Draws one category card: a Card sized to itemWidth by itemHeight with 20dp rounded corners and
 * an elevation read from a State, so a change to that State recomposes the card with the new
 * shadow. The card body is filled by CategoryCardColumnContent with the image and gradient.
 */
package com.example.new_sonic

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Isi utama card kategori dengan gambar dan gradien.
 */

internal class CategoryCardBoxContent(
    private val itemWidth: Dp,
    private val itemHeight: Dp,
    private val elevation: State<Dp>,
    private val categoryImageUrl: String
) {

    @Composable
    fun BoxScope.Content() {
        val shape = RoundedCornerShape(20.dp)
        Card(
            modifier = Modifier.size(itemWidth, itemHeight),
            shape = shape,
            elevation = CardDefaults.cardElevation(defaultElevation = elevation.value),
        ) {
            // The with block brings the ColumnScope.Content extension into scope, and Card's
            // content lambda supplies the ColumnScope that this extension needs.
            with(
                CategoryCardColumnContent(
                    categoryImageUrl = categoryImageUrl,
                    itemHeight = itemHeight
                )
            ) {
                Content()
            }
        }
    }
}
