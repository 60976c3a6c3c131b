package com.example.new_sonic

import android.content.Context
import android.net.Uri
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.google.gson.Gson

/** Small outlined label such as "HD". */
@Composable
fun Badge(text: String, color: Color) {
    Text(
        text = text,
        color = color,
        fontSize = 12.sp,
        modifier = Modifier.border(1.dp, color, RoundedCornerShape(4.dp)).padding(horizontal = 6.dp, vertical = 2.dp)
    )
}

/** Pulsing grey box shown while an image loads. */
@Composable
fun ShimmerPlaceholder(modifier: Modifier) {
    val alpha by rememberInfiniteTransition(label = "shimmer").animateFloat(
        0.2f, 0.5f, infiniteRepeatable(tween(800), RepeatMode.Reverse), label = "alpha"
    )
    Spacer(modifier.background(Color.Gray.copy(alpha = alpha)))
}

/** Details screen button with a vector [icon] or a drawable [iconRes]; outlined ones get a white border. */
@Composable
fun ActionButton(
    text: String,
    isTV: Boolean,
    icon: ImageVector? = null,
    iconRes: Int? = null,
    backgroundColor: Color,
    isOutlined: Boolean = false,
    onClick: () -> Unit
) {
    Button(
        onClick = onClick,
        colors = ButtonDefaults.buttonColors(containerColor = backgroundColor, contentColor = Color.White),
        border = if (isOutlined) BorderStroke(1.dp, Color.White) else null
    ) {
        val iconModifier = Modifier.size(if (isTV) 20.dp else 16.dp)
        if (icon != null) Icon(icon, contentDescription = null, modifier = iconModifier)
        else if (iconRes != null) Icon(painterResource(iconRes), contentDescription = null, modifier = iconModifier)
        Spacer(Modifier.width(6.dp))
        Text(text, fontSize = if (isTV) 14.sp else 12.sp)
    }
}

/** The back card's content on the details screen: the back arrow, light on the dark screen, which pops the back stack. */
fun ItemDetailsCardBody(navController: NavController): @Composable BoxScope.() -> Unit = {
    CompositionLocalProvider(LocalContentColor provides Color.White) { PopBackIconContent(navController) }
}

/** Opens the app's movie player with the id, name and stream url it reads. */
fun playMovieInNativeVLC(details: MediaItem, navController: NavController) {
    val item = mapOf("id" to details.id, "displayName" to details.displayName, "sourceUrl" to details.sourceUrl)
    navController.navigate("playMovie?item=${Uri.encode(Gson().toJson(item))}")
}

/** Opens the series player at a season index and an episode index within that season. */
fun playSeriesInNativeVLC(navController: NavController, seriesName: String, seriesId: Int, season: Int, episodeIndex: Int) {
    navController.navigate("playSerie?serieId=$seriesId&serieName=${Uri.encode(seriesName)}&season=$season&episodeIndex=$episodeIndex")
}

suspend fun loadEpisodes(apiService: ApiService, itemId: Int, episodesData: MutableState<Map<String, List<Map<String, Any>>>?>) =
    LoadEpisodesTask(apiService, itemId, episodesData)()

suspend fun toggleFavorite(context: Context, itemType: String, itemId: Int, isFavorite: MutableState<Boolean>) =
    ToggleFavoriteTask(context, itemType, itemId, isFavorite)()
