/*
 * Draws poster cards for movies, series and channels through one private card that fills its given
 * size with a cropped poster and overlays the title at the bottom. The public cards differ only in
 * where they read the image and title: movies prefer movieImage, series prefer cover, and channels
 * read poster and name from a map. A missing title becomes an empty string, and a missing or
 * failing image shows the empty_category drawable.
 */
package com.example.new_sonic

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * Falls back to cover when movieImage is null.
 */
@Composable
fun MovieItemCard(item: MediaItem, onMovieClick: () -> Unit, isTV: Boolean, cardModifier: Modifier = Modifier) =
    PosterCard(item.movieImage ?: item.cover, item.title ?: "", onMovieClick, isTV, cardModifier)

/**
 * The reverse preference of the movie card: cover first, then movieImage.
 */
@Composable
fun SeriesItemCard(item: MediaItem, onSeriesClick: () -> Unit, isTV: Boolean, cardModifier: Modifier = Modifier) =
    PosterCard(item.cover ?: item.movieImage, item.title ?: "", onSeriesClick, isTV, cardModifier)

/**
 * A poster that is not a string is treated as absent, and a null name becomes an empty title.
 */
@Composable
fun ChannelItemCard(item: Map<String, Any>, onChannelClick: () -> Unit, isTV: Boolean, cardModifier: Modifier = Modifier) =
    PosterCard(item["poster"] as? String, item["name"]?.toString() ?: "", onChannelClick, isTV, cardModifier)

// Poster filling the card, with the name over a dark gradient at the bottom.
@Composable
private fun PosterCard(poster: String?, name: String, onClick: () -> Unit, isTV: Boolean, modifier: Modifier) {
    // fillMaxSize is applied after the caller's modifier, so the caller's size constraints decide
    // the card's size.
    AdaptiveFocusableCard(onClick = onClick, isTV = isTV, modifier = modifier.fillMaxSize()) {
        AsyncImage(
            model = poster,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            error = painterResource(R.drawable.empty_category)
        )
        // Drawn after the image so it sits on top; the gradient darkens toward the bottom so the
        // white text stays readable over light posters, and long names cut off after two lines.
        Text(
            text = name,
            color = Color.White,
            fontSize = 12.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.8f))))
                .padding(6.dp)
        )
    }
}
