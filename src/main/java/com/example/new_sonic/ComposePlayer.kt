/*
 * Plays a live channel on ExoPlayer or VLC and holds the playback helpers it shares with the
 * episode player. startPlayback tears down any previous player and builds the chosen one, filling
 * the audio and subtitle lists. PlayerTracksDialog offers those lists, selectTrack applies a
 * choice, and PlayerSurface shows the live player's video. ComposePlayer turns the route's untyped
 * lists into maps and replays whenever the channel or the player type changes. Its tap- or
 * key-toggled overlay lets the user favourite the channel, pick tracks, switch player, pick
 * another channel or load another category's channels.
 */
package com.example.new_sonic

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.PowerManager
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.gson.Gson
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

// Releases the current players, then plays url on the chosen one from startMs; the channel and
// episode players share it.
internal fun startPlayback(
    context: Context,
    type: PlayerType,
    url: String,
    exoPlayer: MutableState<ExoPlayer?>,
    mediaPlayer: MutableState<MediaPlayer?>,
    libVLC: MutableState<LibVLC?>,
    audioTracks: MutableState<List<TrackInfo>>,
    subtitleTracks: MutableState<List<TrackInfo>>,
    startMs: Long = 0L
) {
    // All three handles are released and cleared first, whatever type comes next, so after a
    // switch only the new player exists. The LibVLC instance is released after the MediaPlayer
    // built on it.
    exoPlayer.value?.release()
    exoPlayer.value = null
    mediaPlayer.value?.release()
    mediaPlayer.value = null
    libVLC.value?.release()
    libVLC.value = null
    when (type) {
        // The listener is added before the media, so track information from the first load reaches
        // audioTracks and subtitleTracks. setMediaItem takes startMs as the start position.
        PlayerType.EXO_PLAYER -> exoPlayer.value = ExoPlayer.Builder(context).build().apply {
            addListener(PlayerTrackListener(audioTracks, subtitleTracks))
            setMediaItem(MediaItem.fromUri(url), startMs)
            prepare()
            play()
        }
        PlayerType.VLC_PLAYER -> {
            // Sets 1,500 ms of network caching. Each call makes a new LibVLC instance, kept in
            // libVLC so the next call or the screen can release it.
            val vlc = LibVLC(context, arrayListOf("--network-caching=1500"))
            libVLC.value = vlc
            mediaPlayer.value = MediaPlayer(vlc).apply {
                setMedia(Media(vlc, Uri.parse(url)))
                // VLC lists its tracks by id once playing
                setEventListener { event ->
                    if (event.type == MediaPlayer.Event.Playing) {
                        // The lists are refreshed on every Playing event, so resuming after a
                        // pause rebuilds them. A VLC track without a name is labelled Audio or
                        // Subtitle.
                        audioTracks.value = this.audioTracks?.map { TrackInfo(0, it.id, it.name ?: "Audio") } ?: emptyList()
                        subtitleTracks.value = spuTracks?.map { TrackInfo(0, it.id, it.name ?: "Subtitle") } ?: emptyList()
                    }
                }
                play()
                // ComposePlayer passes no offset, so only a resumed episode seeks here.
                if (startMs > 0) setTime(startMs)
            }
        }
    }
}

// Applies a chosen track: ExoPlayer overrides that type's group (groupIndex counts supported
// groups of the type, as PlayerTrackListener numbers them), VLC takes the track id.
internal fun selectTrack(exo: ExoPlayer?, vlc: MediaPlayer?, type: Int, track: TrackInfo) {
    // Example: groupIndex 1 picks the second supported group of that type, and an index past the
    // end changes nothing on ExoPlayer. The type is re-enabled in case it had been disabled.
    exo?.currentTracks?.groups?.filter { it.type == type && it.isSupported }?.getOrNull(track.groupIndex)?.let { group ->
        exo.trackSelectionParameters = exo.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(type, false)
            .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, track.trackIndex))
            .build()
    }
    // Every type other than audio is sent to VLC as a subtitle track.
    if (type == C.TRACK_TYPE_AUDIO) vlc?.setAudioTrack(track.trackIndex) else vlc?.setSpuTrack(track.trackIndex)
}

// The track dialog of the channel and series players: a choice is marked active and applied.
@Composable
internal fun PlayerTracksDialog(
    isTv: Boolean, audioTracks: List<TrackInfo>, subtitleTracks: List<TrackInfo>,
    activeAudio: MutableState<TrackInfo?>, activeSubtitle: MutableState<TrackInfo?>,
    exoPlayer: ExoPlayer?, mediaPlayer: MediaPlayer?, onDismiss: () -> Unit
) {
    // The active state is set before the player is called, so the dialog marks the choice even
    // when no player is live to apply it.
    TrackSelectionDialog(
        isTv = isTv,
        audioTracks = audioTracks,
        subtitleTracks = subtitleTracks,
        activeAudioTrack = activeAudio.value,
        activeSubtitleTrack = activeSubtitle.value,
        onSelectAudio = {
            activeAudio.value = it
            selectTrack(exoPlayer, mediaPlayer, C.TRACK_TYPE_AUDIO, it)
        },
        onSelectSubtitle = {
            activeSubtitle.value = it
            selectTrack(exoPlayer, mediaPlayer, C.TRACK_TYPE_TEXT, it)
        },
        onDismiss = onDismiss
    )
}

// The video view of the active player, rebuilt when the player type changes. aspect is "fit",
// "fill" or "1:1" as in the movie player.
@Composable
internal fun PlayerSurface(type: PlayerType, exoPlayer: ExoPlayer?, mediaPlayer: MediaPlayer?, aspect: String = "fit") {
    // key(type) discards the old view when the player type changes, so the factory builds the view
    // that matches the new player.
    key(type) {
        AndroidView(
            factory = { ctx ->
                if (type == PlayerType.EXO_PLAYER) PlayerView(ctx).apply { useController = false } else VLCVideoLayout(ctx)
            },
            modifier = Modifier.fillMaxSize(),
            update = { view ->
                if (view is PlayerView) {
                    // update reruns on recomposition with new arguments, so a newly built
                    // ExoPlayer is attached to the existing view.
                    view.player = exoPlayer
                    // 1:1 has no ExoPlayer counterpart and is shown as zoom.
                    view.resizeMode = when (aspect) {
                        "fill" -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                        "1:1" -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                        else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                    }
                } else if (view is VLCVideoLayout) mediaPlayer?.let { player ->
                    if (!player.vlcVout.areViewsAttached()) player.attachViews(view, null, false, false)
                    // The VLC views are attached once per view, since update runs many times. For
                    // 1:1 the string goes straight to setAspectRatio.
                    when (aspect) {
                        "fit" -> player.setVideoScale(MediaPlayer.ScaleType.SURFACE_BEST_FIT)
                        "fill" -> player.setVideoScale(MediaPlayer.ScaleType.SURFACE_FILL)
                        else -> player.setAspectRatio(aspect)
                    }
                }
            }
        )
    }
}

/** The remote's center or enter going down runs [action] and is consumed; other keys pass on. */
internal fun onSelectKey(event: KeyEvent, action: () -> Unit): Boolean {
    val native = event.nativeKeyEvent
    // Only key-down counts, so the matching key-up does not run the action a second time.
    val select = native.action == android.view.KeyEvent.ACTION_DOWN &&
        (native.keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER || native.keyCode == android.view.KeyEvent.KEYCODE_ENTER)
    if (select) action()
    return select
}

// FocusableIconButton highlighted while it holds focus, on a [background] that can show its state.
// Its focusable holds the focus ahead of its clickable, so the remote's center or enter is turned
// into the tap here.
@Composable
internal fun OverlayButton(
    iconRes: Int, description: String, onClick: () -> Unit,
    focusRequester: FocusRequester = remember { FocusRequester() }, background: Color = Color.Transparent
) {
    // hasFocus is also true when a child holds focus, so the flag follows the inner button.
    val focused = remember { mutableStateOf(false) }
    Box(
        Modifier.background(background, RoundedCornerShape(8.dp))
            .onFocusChanged { focused.value = it.hasFocus }.onKeyEvent { onSelectKey(it, onClick) }
    ) {
        // The highlight state comes from the surrounding box rather than from the button itself.
        FocusableIconButton(focused.value, iconRes, description, onClick, focusRequester)
    }
}

@Composable
fun ComposePlayer(
    item: Map<String, Any>?,
    category: String?,
    categoryId: Int?,
    items: List<Any>?,
    categories: List<Any>?,
    navController: NavController
) {
    val context = LocalContext.current
    val window = remember { (context as Activity).window }
    val isTv = remember { isTvDevice(context) }
    val scope = rememberCoroutineScope()
    // A single Gson instance serves the route conversions and the stored lists.
    val gson = remember { Gson() }
    val prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
    // The route's untyped list entries become maps
    val channels = remember {
        // Each entry is serialized and read back as a map. Gson reads untyped numbers as Double,
        // so ids are read through Number further down.
        mutableStateOf<List<Map<String, Any?>>>(items.orEmpty().map { gson.fromJson<HashMap<String, Any>>(gson.toJson(it), ItemMapTypeToken().type) })
    }
    val categoryList = remember {
        categories.orEmpty().map { gson.fromJson<HashMap<String, Any>>(gson.toJson(it), CategoryMapTypeToken().type) }
    }
    // Starts on the route's item. A channel tap replaces it, which restarts playback.
    val channel = remember { mutableStateOf<Map<String, Any?>?>(item) }
    val categoryName = remember { mutableStateOf(category ?: "") }
    // Compared with each category's id to colour the current category, and updated after a
    // category switch loads.
    val currentCategoryId = remember { mutableStateOf(categoryId) }
    val playerType = remember { mutableStateOf(PlayerPreferences.getPlayerType(context)) }
    val exoPlayer = remember { mutableStateOf<ExoPlayer?>(null) }
    val mediaPlayer = remember { mutableStateOf<MediaPlayer?>(null) }
    val libVLC = remember { mutableStateOf<LibVLC?>(null) }
    val audioTracks = remember { mutableStateOf<List<TrackInfo>>(emptyList()) }
    val subtitleTracks = remember { mutableStateOf<List<TrackInfo>>(emptyList()) }
    val activeAudio = remember { mutableStateOf<TrackInfo?>(null) }
    val activeSubtitle = remember { mutableStateOf<TrackInfo?>(null) }
    val showMenu = remember { mutableStateOf(false) }
    val hideUiJob = remember { mutableStateOf<Job?>(null) }
    val showTracks = remember { mutableStateOf(false) }
    // Opens the PlayerSwitchDialog.
    val showSwitch = remember { mutableStateOf(false) }
    val wakeLock = remember { mutableStateOf<PowerManager.WakeLock?>(null) }
    // Ids of favourite channels, parsed from the stored JSON array, or empty when nothing is
    // stored.
    val favorites = remember { mutableStateOf(JSONArray(prefs.getString("channelsFavorite", "[]") ?: "[]").toIntList()) }
    val rootFocus = remember { FocusRequester() }
    val overlayFocus = remember { FocusRequester() }
    // Null when the channel has no numeric id; toggling the favourite then does nothing.
    val channelId = (channel.value?.get("id") as? Number)?.toInt()

    // Screen stays on and a wake lock is held while the player is shown
    DisposableEffect(Unit) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        WindowFlagDisposableEffect(window)
    }
    DisposableEffect(Unit) {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        // The tag names this lock in the system's wake lock listings. acquire() is called here
        // without a timeout.
        wakeLock.value = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "new_sonic:ChannelPlayer").apply { acquire() }
        WakeLockDisposableEffect(wakeLock)
    }
    // Receives the same handles that startPlayback fills.
    DisposableEffect(Unit) { ReleasePlayersEffect(exoPlayer, mediaPlayer, libVLC) }

    // A channel without a string sourceUrl returns early, and the current player keeps playing.
    LaunchedEffect(channel.value, playerType.value) {
        val url = channel.value?.get("sourceUrl") as? String ?: return@LaunchedEffect
        startPlayback(context, playerType.value, url, exoPlayer, mediaPlayer, libVLC, audioTracks, subtitleTracks)
    }

    // Lists opened from the categories are stored, so the route can reopen the player without them
    LaunchedEffect(channels.value) {
        // Written only when the route brought categories. It re-runs after each category switch,
        // so the stored list is the latest one shown.
        if (categoryList.isNotEmpty()) {
            context.getSharedPreferences("channel_player_prefs", Context.MODE_PRIVATE).edit()
                .putString("channel_items", gson.toJson(channels.value, ItemsMapTypeToken().type))
                .putString("channel_all_categories", gson.toJson(categoryList, AllItemsMapTypeToken().type))
                .apply()
        }
    }

    // On TV, opening the overlay moves focus to the favourite button, which holds overlayFocus;
    // otherwise focus returns to the root.
    LaunchedEffect(showMenu.value) {
        if (showMenu.value && isTv) overlayFocus.requestFocus() else rootFocus.requestFocus()
    }

    // Back hides the overlay first (TvKeyHandler does the same for remote keys)
    BackHandler(enabled = showMenu.value) { showMenu.value = false }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(rootFocus)
            .focusable()
            .pointerInput(Unit) {
                detectTapGestures {
                    showMenu.value = !showMenu.value
                    if (showMenu.value) restartHideUiTimer(scope, hideUiJob, showMenu)
                }
            }
            // Any key keeps a shown overlay up
            .onPreviewKeyEvent {
                if (showMenu.value) restartHideUiTimer(scope, hideUiJob, showMenu)
                // Returning false lets the key go on to TvKeyHandler and to the focused controls.
                false
            }
            .onKeyEvent(TvKeyHandler(isTv, navController, showMenu, scope, hideUiJob))
    ) {
        PlayerSurface(playerType.value, exoPlayer.value, mediaPlayer.value)

        if (showMenu.value) {
            // The left side shows the channel name, category, actions and channel list; the right
            // side shows the category list at a smaller weight.
            Row(
                Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.6f))
                    .padding(16.dp)
            ) {
                Column(Modifier.weight(1f)) {
                    Text(channel.value?.get("name")?.toString() ?: "", color = Color.White, fontSize = 22.sp)
                    Text(categoryName.value, color = Color.LightGray, fontSize = 16.sp)
                    Row {
                        // The label and background both follow membership of channelId in
                        // favorites.
                        OverlayButton(
                            R.drawable.favorite_icon,
                            if (channelId in favorites.value) "Remove from favorites" else "Add to favorites",
                            {
                                // channelsFavorite holds the ids as a JSON array, read by the favourites screen
                                channelId?.let { id ->
                                    favorites.value = if (id in favorites.value) favorites.value - id else favorites.value + id
                                    // Every toggle rewrites the whole array at once.
                                    prefs.edit().putString("channelsFavorite", JSONArray(favorites.value).toString()).apply()
                                }
                            },
                            overlayFocus,
                            // A favourite shows on orange
                            if (channelId in favorites.value) Color(0xFFFFA500) else Color.Transparent
                        )
                        // Opens the track dialog, whose lists the current player filled.
                        OverlayButton(R.drawable.subtitles, "Tracks", { showTracks.value = true })
                        // Opens the PlayerSwitchDialog.
                        OverlayButton(R.drawable.settings_icon, "Switch player", { showSwitch.value = true })
                    }
                    LazyColumn {
                        // Tapping a channel sets channel, which restarts playback through the
                        // effect above, and keeps the overlay up.
                        items(channels.value) { ch ->
                            Text(
                                ch["name"]?.toString() ?: "",
                                color = if ((ch["id"] as? Number)?.toInt() == channelId) Color(0xFFFFA500) else Color.White,
                                fontSize = 18.sp,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable {
                                        channel.value = ch
                                        restartHideUiTimer(scope, hideUiJob, showMenu)
                                    }
                                    .padding(8.dp)
                            )
                        }
                    }
                }
                LazyColumn(Modifier.weight(0.6f)) {
                    // Orange marks the category whose channels are listed.
                    items(categoryList) { cat ->
                        val id = (cat["id"] as? Number)?.toInt()
                        Text(
                            cat["name"]?.toString() ?: "",
                            color = if (id == currentCategoryId.value) Color(0xFFFFA500) else Color.White,
                            fontSize = 18.sp,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // Switching category lists that category's channels
                                    restartHideUiTimer(scope, hideUiJob, showMenu)
                                    // The name and id change only after the fetch returns, so the
                                    // highlight moves together with the new list. A category
                                    // without an id requests -1.
                                    scope.launch {
                                        channels.value = ApiService(context).getItemsByCategory("channels", id ?: -1)
                                        categoryName.value = cat["name"]?.toString() ?: ""
                                        currentCategoryId.value = id
                                    }
                                }
                                .padding(8.dp)
                        )
                    }
                }
            }
        }

        if (showTracks.value) {
            // The chosen track is applied to the player that is live when the dialog composes.
            PlayerTracksDialog(isTv, audioTracks.value, subtitleTracks.value, activeAudio, activeSubtitle, exoPlayer.value, mediaPlayer.value) {
                showTracks.value = false
            }
        }

        if (showSwitch.value) {
            PlayerSwitchDialog(
                currentPlayerType = playerType.value,
                onPlayerSelected = {
                    // Saved for next time; the playback effect restarts on the chosen player
                    PlayerPreferences.setPlayerType(context, it)
                    playerType.value = it
                    showSwitch.value = false
                },
                onDismiss = { showSwitch.value = false }
            )
        }
    }
}
