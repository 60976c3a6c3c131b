/*
 * Builds two Compose pieces of a media details list: a main block with poster, title line,
 * metadata, action buttons and plot, and a cast block with a header and the actor list. Each is a
 * class whose constructor captures every input and whose operator invoke draws the UI, so a caller
 * builds one and invokes it inside a lazy list item. The main block shares three MutableState
 * holders with its caller: showEpisodes and isFavorite are read during composition to choose
 * button labels and icons, so any write to them recomposes those buttons, while episodesData is
 * only handed to loadEpisodes when the episode list is opened. Clicks dispatch on itemType
 * "movies" or "series" to the VLC playback helpers, the episode toggle, the trailer dialog or
 * toggleFavorite, and the suspending work runs in the supplied coroutineScope.
 */
package com.example.new_sonic

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import coil.compose.SubcomposeAsyncImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Main content item of the details LazyColumn: poster, title and metadata,
 * action buttons (play / episodes, trailer, favorite) and the plot.
 */
class ItemDetailsLazyItemContent(
    private val details: MediaItem,
    private val isTV: Boolean,
    private val itemType: String,
    private val lastWatchedEpisode: Int?,
    private val lastWatchedSeason: String?,
    private val navController: NavController,
    private val itemId: Int,
    private val coroutineScope: CoroutineScope,
    private val apiService: ApiService,
    private val context: Context,
    private val showEpisodes: MutableState<Boolean>,
    private val episodesData: MutableState<Map<String, List<Map<String, Any>>>?>,
    private val isFavorite: MutableState<Boolean>
) {
    /**
     * Draws the whole block from the constructor values; because showEpisodes.value and
     * isFavorite.value are read here, writes to either from a click handler recompose the buttons
     * that show them.
     */
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        // The 16dp spacedBy gap is added between every child, so the Spacers below add to it
        // rather than replace it.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Poster + Details
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Poster
                Box(
                    modifier = Modifier
                        .width(if (isTV) 200.dp else 150.dp)
                        .aspectRatio(if (isTV) 0.8f else 0.66666667f)
                        .clip(RoundedCornerShape(16.dp))
                        .background(MaterialTheme.colorScheme.surface)
                ) {
                    // The poster box is 150dp wide at a 2:3 ratio on phones (about 225dp tall) and
                    // 200dp wide at 0.8 on TV (250dp tall). The image fills that box with Crop. It
                    // prefers cover and falls back to movieImage when cover is null. While loading
                    // it shows the shimmer, and on error it shows a plain surfaceVariant box.
                    SubcomposeAsyncImage(
                        model = coil.request.ImageRequest.Builder(LocalContext.current)
                            .data(details.cover ?: details.movieImage)
                            .crossfade(true)
                            .build(),
                        contentDescription = "Poster",
                        modifier = Modifier.fillMaxSize(),
                        loading = { ShimmerPlaceholder(Modifier.fillMaxSize()) },
                        error = {
                            Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.surfaceVariant)) {
                            }
                        },
                        contentScale = androidx.compose.ui.layout.ContentScale.Crop
                    )
                }

                // Details Section
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(top = 16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Title and basic info
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) gives the title only the width left over after the year,
                        // badge and rating are measured, so a long title is the part that gets
                        // squeezed.
                        Box(modifier = Modifier.weight(1f)) {
                            // With maxLines 1, basicMarquee scrolls a title that does not fit
                            // instead of leaving it only as ellipsized text.
                            Text(
                                text = details.title ?: details.displayName.toString(),
                                modifier = Modifier.basicMarquee(),
                                style = MaterialTheme.typography.headlineMedium.copy(
                                    color = Color.White,
                                    fontWeight = FontWeight.Bold
                                ),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }

                        // Only the text before the first dash is shown, so "2019-05-03" becomes
                        // "2019". A date with no dash is shown whole, and a null date drops the
                        // element.
                        details.releaseDate?.let { releaseDate ->
                            Text(
                                text = releaseDate.substringBefore('-'),
                                modifier = Modifier.padding(horizontal = 4.dp),
                                style = MaterialTheme.typography.bodyMedium.copy(color = Color.White.copy(alpha = 0.7f))
                            )
                        }

                        // The badge text is fixed and does not depend on any field of details.
                        Badge("HD", Color.White)

                        Row(
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                imageVector = Icons.Filled.Star,
                                contentDescription = "",
                                modifier = Modifier.size(20.dp),
                                tint = Color.Yellow
                            )
                            // A null rating is shown as "0.0"; otherwise the value's toString is
                            // used, e.g. 7.5 gives "7.5".
                            Text(
                                text = details.rating?.toString() ?: "0.0",
                                style = MaterialTheme.typography.bodyMedium.copy(color = Color.White)
                            )
                        }
                    }

                    // Metadata rows
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        // Null and empty cast are treated alike: the labelled text is replaced by
                        // a 16dp Spacer, which with the column spacing keeps some vertical room in
                        // place of the missing row.
                        if (!details.cast.isNullOrEmpty()) {
                            val castText = details.cast
                            Text(
                                text = buildAnnotatedString {
                                    withStyle(SpanStyle(color = Color.White, fontWeight = FontWeight.Bold)) {
                                        append("Cast: ")
                                    }
                                    // Only the "Cast: " prefix gets the bold white span; the names
                                    // use the dimmer bodySmall style and are cut to two lines.
                                    append(castText)
                                },
                                style = MaterialTheme.typography.bodySmall.copy(color = Color.White.copy(alpha = 0.9f)),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2
                            )
                        } else Spacer(modifier = Modifier.height(16.dp))

                        // Same pattern as cast: bold label plus value, up to two lines, with a
                        // 16dp Spacer when genre is null or empty.
                        if (!details.genre.isNullOrEmpty()) {
                            val genreText = details.genre
                            Text(
                                text = buildAnnotatedString {
                                    withStyle(SpanStyle(color = Color.White, fontWeight = FontWeight.Bold)) {
                                        append("Genres: ")
                                    }
                                    append(genreText)
                                },
                                style = MaterialTheme.typography.bodySmall.copy(color = Color.White.copy(alpha = 0.9f)),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2
                            )
                        } else Spacer(modifier = Modifier.height(16.dp))

                        // Director follows the same pattern but is limited to one line.
                        if (!details.director.isNullOrEmpty()) {
                            val directorText = details.director
                            Text(
                                text = buildAnnotatedString {
                                    withStyle(SpanStyle(color = Color.White, fontWeight = FontWeight.Bold)) {
                                        append("Director: ")
                                    }
                                    append(directorText)
                                },
                                style = MaterialTheme.typography.bodySmall.copy(color = Color.White.copy(alpha = 0.9f)),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        } else Spacer(modifier = Modifier.height(16.dp))

                        // The runtime row needs both fields non-null; if either is null nothing is
                        // drawn, and unlike the rows above no Spacer takes its place.
                        if (details.episodeRuntime != null && details.runtime != null) {
                            Text(
                                text = buildAnnotatedString {
                                    withStyle(SpanStyle(color = Color.White, fontWeight = FontWeight.Bold)) {
                                        append("Runtime: ")
                                    }
                                    // episodeRuntime wins when it is non-empty; otherwise runtime
                                    // is shown. For example, episodeRuntime "" and runtime "120"
                                    // display "120".
                                    append(if (!details.episodeRuntime.isEmpty()) details.episodeRuntime else details.runtime)
                                },
                                style = MaterialTheme.typography.bodySmall.copy(color = Color.White.copy(alpha = 0.9f)),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }

                        // Action Buttons
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // The branches are checked in order, so a series with both a
                            // last-watched episode and season shows CONTINUE even while the
                            // episode list is open. Only when one of them is null does the label
                            // follow showEpisodes. Any other itemType gets an empty label.
                            val buttonText = when {
                                itemType == "movies" -> "PLAY"
                                itemType == "series" && lastWatchedEpisode != null && lastWatchedSeason != null -> "CONTINUE"
                                itemType == "series" && showEpisodes.value -> "HIDE EPISODES"
                                itemType == "series" -> "SHOW EPISODES"
                                else -> ""
                            }

                            // Mirrors the label branches one for one, so label and icon always
                            // agree. The Star is used only for itemType values other than "movies"
                            // and "series".
                            val icon = when {
                                itemType == "movies" -> Icons.Filled.PlayArrow
                                itemType == "series" && lastWatchedEpisode != null && lastWatchedSeason != null -> Icons.Filled.PlayArrow
                                itemType == "series" && showEpisodes.value -> Icons.Filled.KeyboardArrowUp
                                itemType == "series" -> Icons.Filled.KeyboardArrowDown
                                else -> Icons.Filled.Star
                            }

                            // The click handler repeats the same itemType and last-watched checks
                            // as the label. For an itemType other than "movies" or "series" the
                            // click does nothing.
                            ActionButton(
                                text = buttonText,
                                isTV = isTV,
                                icon = icon,
                                backgroundColor = Color(0xFF2196F3),
                                onClick = {
                                    when (itemType) {
                                        "movies" -> playMovieInNativeVLC(details, navController)
                                        "series" -> {
                                            // Resuming needs both last-watched values; if either
                                            // is null the button acts as the episode list toggle
                                            // instead.
                                            if (lastWatchedEpisode != null && lastWatchedSeason != null) {
                                                // The season string is converted with toInt, which
                                                // throws NumberFormatException unless it holds an
                                                // integer. The title falls back to "Series" when
                                                // null.
                                                playSeriesInNativeVLC(
                                                    navController,
                                                    details.title ?: "Series",
                                                    itemId,
                                                    lastWatchedSeason.toInt(),
                                                    lastWatchedEpisode
                                                )
                                            } else {
                                                // Flipping the shared state recomposes this button
                                                // with the other label and arrow, and lets the
                                                // caller show or hide the episode list.
                                                showEpisodes.value = !showEpisodes.value
                                                // Load the episodes whenever the list gets shown
                                                if (showEpisodes.value) {
                                                    // Episodes are requested only when the list is being
                                                    // opened, so every reopen starts a new load. Hiding
                                                    // does not clear episodesData. The launch returns at
                                                    // once, and the work lives as long as the caller's
                                                    // scope.
                                                    coroutineScope.launch {
                                                        loadEpisodes(apiService, itemId, episodesData)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            )

                            // Add Trailer button if available
                            details.youtubeTrailer
                                ?.takeIf { it.isValidYouTubeUrl() }
                                ?.let { trailerUrl ->
                                    var showYouTubeDialog by remember { mutableStateOf(false) }
                                    // The trailer button appears only when youtubeTrailer is
                                    // non-null, passes isValidYouTubeUrl, and yields a non-blank
                                    // id. Keying remember on trailerUrl re-extracts the id only
                                    // when the URL changes.
                                    val youtubeVideoId = remember(trailerUrl) {
                                        extractYouTubeId(trailerUrl)
                                    }

                                    if (!youtubeVideoId.isNullOrBlank()) {
                                        // The dialog is in the composition only while the flag is
                                        // true; its onDismiss resets the flag, which removes it.
                                        if (showYouTubeDialog) {
                                            YouTubePlayerDialog(
                                                videoId = youtubeVideoId,
                                                onDismiss = { showYouTubeDialog = false }
                                            )
                                        }

                                        // Clicking only sets the flag; the dialog appears on the
                                        // next recomposition through the check above.
                                        ActionButton(
                                            text = "TRAILER",
                                            isTV = isTV,
                                            iconRes = R.drawable.trailer,
                                            backgroundColor = Color(0xFF1565C0),
                                            isOutlined = true,
                                            onClick = { showYouTubeDialog = true },
                                        )
                                    }
                                }

                            // Add Favorite button
                            ActionButton(
                                text = if (isFavorite.value) "REMOVE FAVORITE" else "ADD FAVORITE",
                                isTV = isTV,
                                icon = if (isFavorite.value) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                                backgroundColor = Color.Transparent,
                                isOutlined = true,
                                onClick = { coroutineScope.launch { toggleFavorite(context, itemType, itemId, isFavorite) } }
                            )

                        }
                    }
                }
            }

            // Plot section
            Text(
                text = details.plot ?: "",
                fontSize = if (isTV) 16.sp else 14.sp,
                style = MaterialTheme.typography.bodyMedium.copy(color = Color.White),
                overflow = TextOverflow.Ellipsis,
                maxLines = 4
            )

            // The plot above falls back to an empty string, is capped at four lines, and uses 16sp
            // on TV and 14sp otherwise. This Spacer plus the column's 16dp spacing leaves 32dp
            // below it.
            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

/**
 * Holds only what the cast section needs and passes actors, isTV, navController and itemType
 * unchanged to ActorList.
 */
internal class ItemDetailsCastItemContent(
    private val actors: List<Actor>,
    private val isTV: Boolean,
    private val navController: NavController,
    private val itemType: String
) {
    
    /**
     * Declared as an extension on LazyItemScope, so it can only be called where a LazyItemScope
     * receiver is in scope, such as inside a lazy list item block. The main content class takes
     * the scope as a parameter instead.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        // Children are stacked from the top and aligned to the start, so the header sits directly
        // above the actor list.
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
                // Explicit color, fontSize, fontWeight and fontFamily on Text take precedence over
                // the matching fields of the headlineSmall style, which then supplies only the
                // remaining attributes.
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
