/*
 * Fetches an actor's movies or series once per actor and type, then shows them under a header row
 * with the actor's round photo and name. The list is null until ApiService.getActorItems returns,
 * and that state picks one of three outcomes: nothing while loading, a "No … found" message for an
 * empty reply, or an adaptive grid of fixed-size cards. On TV devices the padding, photo and cards
 * are larger.
 */
package com.example.new_sonic

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.AsyncImage

/** An actor's photo and name, and the movies or series ([type]) they play in; a card opens its details. */
@Composable
fun ActorDetailsScreen(navController: NavController, actor: Actor, type: String) {
    val context = LocalContext.current
    // Worked out once and kept for as long as this screen stays in composition.
    val isTV = remember { isTvDevice(context) }
    // One ApiService, and so one OkHttpClient, is kept across recompositions.
    val apiService = remember { ApiService(context) }
    // Keyed on actor and type, so opening another actor resets the list to null (loading) instead
    // of briefly showing the previous actor's items.
    var items by remember(actor.id, type) { mutableStateOf<List<Map<String, Any?>>?>(null) }
    // Restarts under the same keys as the state above. getActorItems turns any failure into an
    // empty list, so a network error shows the "No … found" text rather than a blank screen.
    LaunchedEffect(actor.id, type) { items = apiService.getActorItems(actor.id, type) }

    Column(
        Modifier.fillMaxSize().background(Color.Black).padding(if (isTV) 32.dp else 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // Anything in AdaptiveCardContent that reads LocalContentColor is drawn white on the
            // black background.
            CompositionLocalProvider(LocalContentColor provides Color.White) { AdaptiveCardContent(navController, isTV) }
            // Crop fills the square before it is clipped to a circle. The surfaceVariant disc
            // behind the image shows while it loads or when actor.photo is null.
            AsyncImage(
                model = actor.photo,
                contentDescription = actor.name,
                contentScale = ContentScale.Crop,
                modifier = Modifier.size(if (isTV) 120.dp else 80.dp).clip(CircleShape).background(MaterialTheme.colorScheme.surfaceVariant)
            )
            Text(actor.name, color = Color.White, style = MaterialTheme.typography.headlineMedium)
        }
        // Copied into a local because Kotlin cannot smart-cast a delegated var. The branches below
        // then see list as non-null.
        val list = items
        when {
            // null means the request is still running, so nothing is drawn yet.
            list == null -> {}
            // Any type other than "series" is treated as movies, both here and in the card choice
            // below.
            list.isEmpty() -> Text(if (type == "series") "No series found" else "No movies found", color = Color.White)
            else -> LazyVerticalGrid(GridCells.Adaptive(if (isTV) 160.dp else 120.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                items(list) { item ->
                    @Suppress("UNCHECKED_CAST")
                    val entry = item as Map<String, Any>
                    // Cards keep a fixed 2:3 size. On a 400dp-wide phone, Adaptive(120dp) with
                    // 12dp spacing fits (400+12)/(120+12) = 3 columns, each about 125dp wide, so a
                    // 120dp card fits with room to spare.
                    Box(Modifier.size(if (isTV) 160.dp else 120.dp, if (isTV) 240.dp else 180.dp)) {
                        // The same type string that chose the backend query also chooses the card
                        // composable.
                        if (type == "series") SeriesItemContent(entry, isTV, navController) else MovieItemContent(entry, isTV, navController)
                    }
                }
            }
        }
    }
}
