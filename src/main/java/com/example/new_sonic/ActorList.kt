/*
 * Defines the Actor record passed between screens and a horizontal row of cast cards. Each card
 * shows a round photo, the name and, when present, the character name. A click serialises the
 * whole Actor with Gson, URL-encodes it and navigates to actor_details with the item type
 * appended. The destination therefore receives the actor inside the route and needs no extra
 * request to identify it.
 */
package com.example.new_sonic

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.google.gson.Gson

/** A cast member; travels to actor_details as Gson JSON (every field has a default, so Gson can build it). */
data class Actor(val id: Int = 0, val name: String = "", val photo: String? = null, val character: String? = null)

/** The cast as a row of photos with names; a click opens the actor's own screen for [itemType]. */
@Composable
fun ActorList(actors: List<Actor>, isTV: Boolean, navController: NavController, itemType: String) {
    /**
     * One size sets both the photo diameter and the card width. A phone gets an 80dp photo in a
     * 100dp card; a TV gets a 100dp photo in a 120dp card.
     */
    val size = if (isTV) 100.dp else 80.dp
    LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Uri.encode is required because the JSON holds characters such as '/', '{' and '"'. A
        // photo URL alone contains slashes that would otherwise split the route into extra path
        // segments.
        items(actors) { actor ->
            AdaptiveFocusableCard(
                onClick = { navController.navigate("actor_details/${Uri.encode(Gson().toJson(actor))}/$itemType") },
                isTV = isTV,
                modifier = Modifier.width(size + 20.dp)
            ) {
                // The padding keeps the photo and text clear of the TV focus border that
                // AdaptiveFocusableCard draws at the card edge.
                Column(Modifier.padding(4.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    // Crop followed by the circle clip gives a round photo. The surfaceVariant
                    // disc shows when photo is null or still loading.
                    AsyncImage(
                        model = actor.photo,
                        contentDescription = actor.name,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.size(size).clip(CircleShape).background(MaterialTheme.colorScheme.surfaceVariant)
                    )
                    // A single ellipsised line keeps long names inside the fixed card width.
                    Text(actor.name, color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
                    // When character is null the second line is left out entirely, so that card is
                    // one line shorter than its neighbours.
                    actor.character?.let {
                        Text(it, color = Color.White.copy(alpha = 0.6f), maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }
    }
}
