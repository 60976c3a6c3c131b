/*
 * Fills the card body with a cropped image loaded from categoryImageUrl, falling back to the
 * empty_category drawable if loading fails, and lays a dark gradient over its lower part. A Box
 * stacks its children in order, so the image is drawn first and the gradient on top of it.
 */
package com.example.new_sonic

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import coil.compose.AsyncImage
import coil.request.ImageRequest

/**
 * Kolom isi kartu kategori: gambar thumbnail + gradien di bawah.
 */

internal class CategoryCardColumnContent(
    private val categoryImageUrl: String,
    private val itemHeight: Dp
) {

    @Composable
    fun ColumnScope.Content() {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            val context = LocalContext.current
            val imageRequest = ImageRequest.Builder(context)
                .data(categoryImageUrl)
                .error(R.drawable.empty_category)
                .build()
            
            // With contentDescription null, accessibility services treat the image as decorative.
            AsyncImage(
                model = imageRequest,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

            // Gradient overlay
            val gradientStartY = with(LocalDensity.current) { itemHeight.toPx() } * 0.6f
            // The gradient starts at 60% of itemHeight in pixels and fades from transparent to 40%
            // black. With itemHeight 200dp at density 2, that is 400px, so the fade begins at
            // 240px and runs to the bottom of the box.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(Color.Transparent, Color.Black.copy(alpha = 0.4f)),
                            startY = gradientStartY
                        )
                    )
            )
        }
    }
}
