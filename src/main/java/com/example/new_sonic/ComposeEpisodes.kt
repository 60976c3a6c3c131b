/*
 * Plays a series episode by episode on ExoPlayer or VLC, with an overlay of controls, a season and
 * episode side panel, and dialogs for resuming, tracks and speed. The seasons load once per series
 * id. After that, the chosen episode, the player type and the pending resume offer drive
 * startPlayback, so picking an episode anywhere restarts playback through that one effect. A saved
 * position holds playback back until the resume dialog is answered. The overlay's nine buttons are
 * built here and addressed by position, so EpisodeBottomControls and its key handler depend on
 * their order.
 */
package com.example.new_sonic

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Context
import android.os.Build
import android.util.Rational
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackParameters
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.MediaPlayer

/** One season of a series, named as the server names it, with its episodes in order. */
data class SeasonItem(val seasonName: String, val episodes: List<EpisodeItem>)

// Where a series was left, kept in AppPrefs under series_progress_<id>_season/_episode/_position.
fun saveProgressByIndices(context: Context, seriesId: Int, seasonIndex: Int, episodeIndex: Int, positionMs: Int) {
    /**
     * apply() writes in the background. ComposeEpisodes reads these same keys: the position right
     * after the seasons load, and the season and episode indices when the resume offer is
     * accepted.
     */
    context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit()
        .putInt("series_progress_${seriesId}_season", seasonIndex)
        .putInt("series_progress_${seriesId}_episode", episodeIndex)
        .putInt("series_progress_${seriesId}_position", positionMs)
        .apply()
}

@Composable
fun ComposeEpisodes(
    serieId: Int,
    serieName: String,
    initialSeason: Int,
    initialEpisodeIndex: Int,
    navController: NavController
) {
    val context = LocalContext.current
    // The cast requires an Activity as host and throws otherwise. The window is kept so the
    // keep-screen-on flag can be set on it and handed to WindowFlagDisposableEffect.
    val window = remember { (context as Activity).window }
    val isTv = remember { isTvDevice(context) }
    val scope = rememberCoroutineScope()
    // Same store and key prefix as saveProgressByIndices, so progressKey plus _season, _episode or
    // _position names each saved value.
    val prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
    val progressKey = "series_progress_$serieId"
    val seasons = remember { mutableStateOf<List<SeasonItem>>(emptyList()) }
    // selectedSeason and selectedEpisode are what plays. The side panel browses seasons through
    // menuSeasonIndex, so looking around does not change playback.
    val selectedSeason = remember { mutableStateOf<SeasonItem?>(null) }
    val selectedEpisode = remember { mutableStateOf<EpisodeItem?>(null) }
    // Read once from PlayerPreferences when the screen is first composed.
    val playerType = remember { mutableStateOf(PlayerPreferences.getPlayerType(context)) }
    val exoPlayer = remember { mutableStateOf<ExoPlayer?>(null) }
    val mediaPlayer = remember { mutableStateOf<MediaPlayer?>(null) }
    val libVLC = remember { mutableStateOf<LibVLC?>(null) }
    val audioTracks = remember { mutableStateOf<List<TrackInfo>>(emptyList()) }
    val subtitleTracks = remember { mutableStateOf<List<TrackInfo>>(emptyList()) }
    val activeAudio = remember { mutableStateOf<TrackInfo?>(null) }
    val activeSubtitle = remember { mutableStateOf<TrackInfo?>(null) }
    val hideUiJob = remember { mutableStateOf<Job?>(null) }
    val showMenu = remember { mutableStateOf(false) }
    val showEpisodes = remember { mutableStateOf(false) }
    val showTracks = remember { mutableStateOf(false) }
    val showSpeed = remember { mutableStateOf(false) }
    // Above 0 while the resume offer is open; playback waits for the choice
    val resumePosition = remember { mutableStateOf(0) }
    // Start offset handed to the next startPlayback. It is set only when the resume offer is
    // accepted and is cleared right after use.
    val startMs = remember { mutableStateOf(0L) }
    val position = remember { mutableStateOf(0L) }
    val duration = remember { mutableStateOf(0L) }
    // Drives the Play/Pause icon. It starts true because startPlayback begins playing at once.
    val isPlaying = remember { mutableStateOf(true) }
    val speed = remember { mutableFloatStateOf(1f) }
    // Each pair holds the label shown in the toast and the mode string that PlayerSurface maps to
    // a scaling. aspectIndex picks the current pair.
    val aspectOptions = listOf("Fit" to "fit", "Fill" to "fill", "Original" to "1:1")
    val aspectIndex = remember { mutableStateOf(0) }
    // Index into seasons of the season listed in the side panel. It becomes the playing season
    // only when an episode from it is picked.
    val menuSeasonIndex = remember { mutableStateOf(0) }
    // Episode row highlighted on TV in the panel. It is passed to EpisodesSelectionKeyHandler and
    // reset to 0 on every season change.
    val manualFocusIndex = remember { mutableStateOf(0) }
    val listState = rememberLazyListState()
    val rootFocus = remember { FocusRequester() }
    val controlsFocus = remember { FocusRequester() }
    val episodesFocus = remember { FocusRequester() }

    // Keeps the screen on while episodes play. The result of WindowFlagDisposableEffect is what
    // runs when the screen leaves.
    DisposableEffect(Unit) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        WindowFlagDisposableEffect(window)
    }
    // Leaving saves season, episode and position, then releases the players
    DisposableEffect(Unit) {
        ComposeEpisodesProgressSaveDisposable(
            this, selectedEpisode, selectedSeason, serieId, context, seasons, exoPlayer, hideUiJob, mediaPlayer, libVLC
        )
    }

    // Runs once per series id. Each season entry from the API becomes a SeasonItem, and an episode
    // missing its name or sourceUrl gets an empty string instead.
    LaunchedEffect(serieId) {
        seasons.value = ApiService(context).getEpisodesBySeries(serieId).map { (name, episodes) ->
            SeasonItem(name, episodes.map { EpisodeItem(it["name"]?.toString() ?: "", it["sourceUrl"]?.toString() ?: "") })
        }
        // Out-of-range values start at the first episode
        val inRange = seasons.value.getOrNull(initialSeason)?.episodes?.getOrNull(initialEpisodeIndex) != null
        // Example: initialSeason 2 with only two seasons fails inRange, so season 0 and its
        // episode 0 are chosen. An empty season list leaves both null, and nothing plays.
        selectedSeason.value = seasons.value.getOrNull(if (inRange) initialSeason else 0)
        selectedEpisode.value = selectedSeason.value?.episodes?.getOrNull(if (inRange) initialEpisodeIndex else 0)
        // A position saved for this series offers to resume where it was left
        resumePosition.value = prefs.getInt("${progressKey}_position", 0)
    }

    // Restarts when the episode, the player type or the resume offer changes. startPlayback
    // releases whatever was playing before.
    LaunchedEffect(selectedEpisode.value, playerType.value, resumePosition.value) {
        val episode = selectedEpisode.value ?: return@LaunchedEffect
        // Waits while the resume dialog is open, so the episode does not start before the choice.
        // Clearing resumePosition re-runs this effect.
        if (resumePosition.value > 0) return@LaunchedEffect
        startPlayback(context, playerType.value, episode.sourceUrl, exoPlayer, mediaPlayer, libVLC, audioTracks, subtitleTracks, startMs.value)
        // The offset is used once, so a later episode change starts from the beginning.
        startMs.value = 0L
        isPlaying.value = true
    }

    // Position and duration are polled while the controls show
    LaunchedEffect(showMenu.value, exoPlayer.value, mediaPlayer.value) {
        while (showMenu.value) {
            exoPlayer.value?.let {
                position.value = it.currentPosition
                // ExoPlayer reports an unknown duration as a negative constant, so it is clamped
                // to 0 to keep the slider range valid.
                duration.value = it.duration.coerceAtLeast(0L)
            }
            mediaPlayer.value?.let {
                // VLC gives time and length in milliseconds, the same unit ExoPlayer uses, so both
                // feed the same slider.
                position.value = it.time
                duration.value = it.length
            }
            // Polls twice a second. Hiding the menu changes the effect's key, which cancels this
            // loop.
            delay(500)
        }
    }

    // Focus goes to the topmost open layer: the episode panel before the controls, otherwise the
    // root, so TvKeyHandler receives the keys.
    LaunchedEffect(showMenu.value, showEpisodes.value) {
        when {
            showEpisodes.value -> episodesFocus.requestFocus()
            showMenu.value -> controlsFocus.requestFocus()
            else -> rootFocus.requestFocus()
        }
    }

    // Active only while an overlay is open, so back on the bare player falls through to the
    // system. The episode panel closes before the controls.
    BackHandler(enabled = showMenu.value || showEpisodes.value) {
        if (showEpisodes.value) showEpisodes.value = false else showMenu.value = false
    }

    // Seeks whichever player exists and moves the slider at once, instead of waiting up to 500 ms
    // for the next poll.
    val seek = { ms: Long ->
        exoPlayer.value?.seekTo(ms)
        mediaPlayer.value?.setTime(ms)
        position.value = ms
    }
    // Reads ExoPlayer first, then VLC, and gives 0 with neither. Example: Rewind at 4,000 ms
    // computes -6,000, which is clamped to 0.
    val currentMs = { exoPlayer.value?.currentPosition ?: mediaPlayer.value?.time ?: 0L }
    val restartTimer = { restartHideUiTimer(scope, hideUiJob, showMenu) }
    // Button order is the one EpisodesBottomControlsKeyHandler numbers, 0 (exit) to 8 (speed)
    val buttons = listOf<Triple<Int, String, () -> Unit>>(
        Triple(R.drawable.exit_icon, "Exit") { navController.popBackStack() },
        Triple(R.drawable.trailer, "Episodes") {
            // indexOf gives -1 when nothing is selected, and that is clamped to 0. The panel
            // therefore opens on the playing season and episode, or else on the first ones.
            menuSeasonIndex.value = seasons.value.indexOf(selectedSeason.value).coerceAtLeast(0)
            manualFocusIndex.value = selectedSeason.value?.episodes?.indexOf(selectedEpisode.value)?.coerceAtLeast(0) ?: 0
            showMenu.value = false
            showEpisodes.value = true
        },
        Triple(R.drawable.rewind_10, "Rewind 10s") { seek((currentMs() - 10_000).coerceAtLeast(0L)) },
        Triple(if (isPlaying.value) R.drawable.pause else R.drawable.play, "Play/Pause") {
            exoPlayer.value?.let { if (it.isPlaying) it.pause() else it.play() }
            mediaPlayer.value?.let { if (it.isPlaying) it.pause() else it.play() }
            isPlaying.value = !isPlaying.value
        },
        Triple(R.drawable.forward_10, "Forward 10s") { seek(currentMs() + 10_000) },
        Triple(R.drawable.subtitles, "Subtitles") { showTracks.value = true },
        Triple(R.drawable.aspect_ratio, "Aspect Ratio") {
            // Cycles through 0, 1, 2 and back to 0. From Original (index 2), 3 % 3 gives Fit
            // again.
            aspectIndex.value = (aspectIndex.value + 1) % aspectOptions.size
            Toast.makeText(context, "Aspect Ratio: ${aspectOptions[aspectIndex.value].first}", Toast.LENGTH_SHORT).show()
        },
        Triple(R.drawable.picture_in_picture, "PiP Mode") {
            showMenu.value = false
            // Picture-in-picture needs Android O or later. On older versions the button only hides
            // the controls.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                (context as Activity).enterPictureInPictureMode(
                    PictureInPictureParams.Builder().setAspectRatio(Rational(16, 9)).build()
                )
            }
        },
        Triple(R.drawable.vlc_vitesse, "Speed playback") { showSpeed.value = true }
    )

    // Root of the player. A tap toggles the controls and restarts the hide timer when they appear.
    // Keys go to TvKeyHandler while the root holds focus.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(rootFocus)
            .focusable()
            .pointerInput(Unit) {
                detectTapGestures {
                    showMenu.value = !showMenu.value
                    if (showMenu.value) restartTimer()
                }
            }
            .onKeyEvent(TvKeyHandler(isTv, navController, showMenu, scope, hideUiJob))
    ) {
        // The mode string of the current aspect option chooses the scaling inside PlayerSurface.
        PlayerSurface(playerType.value, exoPlayer.value, mediaPlayer.value, aspectOptions[aspectIndex.value].second)

        if (showMenu.value) {
            MovieTitle(
                displayName = "$serieName - ${selectedEpisode.value?.title ?: ""}",
                modifier = Modifier.align(Alignment.TopCenter),
                fontSize = if (isTv) 24.sp else 18.sp
            )
            Box(Modifier.align(Alignment.BottomCenter)) {
                // The trailing lambda is the controls' back action, and it only hides them.
                EpisodeBottomControls(controlsFocus, isTv, position.value, duration.value, seek, restartTimer, buttons) {
                    showMenu.value = false
                }
            }
        }

        // Lists the browsed season, not necessarily the playing one, and draws nothing if
        // menuSeasonIndex is out of range. Picking an episode makes its season the playing one,
        // and the new selectedEpisode restarts playback through the playback effect.
        if (showEpisodes.value) seasons.value.getOrNull(menuSeasonIndex.value)?.let { season ->
            val onEpisodeSelected: (EpisodeItem) -> Unit = { episode ->
                selectedSeason.value = season
                selectedEpisode.value = episode
                showEpisodes.value = false
            }
            // Changing season moves the TV highlight back to the first episode.
            val onSeasonChange: (Int) -> Unit = {
                menuSeasonIndex.value = it
                manualFocusIndex.value = 0
            }
            Column(
                Modifier
                    .align(Alignment.CenterEnd)
                    .fillMaxHeight()
                    .fillMaxWidth(0.4f)
                    .background(Color.Black.copy(alpha = 0.8f))
                    .focusRequester(episodesFocus)
                    .focusable()
                    .onKeyEvent(
                        EpisodesSelectionKeyHandler(
                            isTv, menuSeasonIndex.value, onSeasonChange, seasons.value, scope, season, listState,
                            onEpisodeSelected, { showEpisodes.value = false }, manualFocusIndex
                        )
                    )
                    .padding(16.dp)
            ) {
                // Season tabs. Orange marks the season being browsed, and a tap browses that
                // season.
                LazyRow {
                    itemsIndexed(seasons.value) { index, item ->
                        Text(
                            item.seasonName,
                            color = if (index == menuSeasonIndex.value) Color(0xFFFFA500) else Color.White,
                            fontSize = 18.sp,
                            modifier = Modifier
                                .clickable { onSeasonChange(index) }
                                .padding(8.dp)
                        )
                    }
                }
                // Orange marks the playing episode. On TV the translucent background marks
                // manualFocusIndex. listState is shared with EpisodesSelectionKeyHandler.
                LazyColumn(state = listState) {
                    itemsIndexed(season.episodes) { index, episode ->
                        Text(
                            episode.title,
                            color = if (episode == selectedEpisode.value) Color(0xFFFFA500) else Color.White,
                            fontSize = 16.sp,
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(if (isTv && index == manualFocusIndex.value) Color.White.copy(alpha = 0.3f) else Color.Transparent)
                                .pointerInput(season, index) { detectEpisodeTaps(isTv, onEpisodeSelected, season, index) }
                                .padding(8.dp)
                        )
                    }
                }
            }
        }

        // Shown while a saved position is pending. Both choices clear resumePosition, which lets
        // the playback effect run.
        if (resumePosition.value > 0) {
            ResumePlaybackDialog(
                savedPosition = resumePosition.value,
                onResume = {
                    // Resumes the saved episode at the saved position
                    val season = seasons.value.getOrNull(prefs.getInt("${progressKey}_season", 0))
                    season?.episodes?.getOrNull(prefs.getInt("${progressKey}_episode", 0))?.let {
                        // Applies only when the saved indices still exist; otherwise the current
                        // selection starts from 0. Example: saved season 1, episode 3 and position
                        // 95,000 select that episode and set startMs to 95,000.
                        selectedSeason.value = season
                        selectedEpisode.value = it
                        startMs.value = resumePosition.value.toLong()
                    }
                    resumePosition.value = 0
                },
                onStartFromBeginning = { resumePosition.value = 0 }
            )
        }

        // Track choices go to whichever player handle is live at this composition.
        if (showTracks.value) {
            PlayerTracksDialog(isTv, audioTracks.value, subtitleTracks.value, activeAudio, activeSubtitle, exoPlayer.value, mediaPlayer.value) {
                showTracks.value = false
            }
        }

        // The chosen rate is sent to both player handles, and only the one that exists takes it.
        if (showSpeed.value) {
            PlaybackSpeedDialog(
                currentSpeed = speed.floatValue,
                onSpeedChange = {
                    speed.floatValue = it
                    exoPlayer.value?.setPlaybackParameters(PlaybackParameters(it))
                    mediaPlayer.value?.setRate(it)
                },
                onDismiss = { showSpeed.value = false },
                isTv = isTv
            )
        }
    }
}

// The episode player's controls: time, seek slider and the nine buttons, driven on TV by
// EpisodesBottomControlsKeyHandler.
@Composable
private fun EpisodeBottomControls(
    focusRequester: FocusRequester,
    isTv: Boolean,
    position: Long,
    duration: Long,
    onSeek: (Long) -> Unit,
    restartUITimer: () -> Unit,
    buttons: List<Triple<Int, String, () -> Unit>>,
    onBackPressed: () -> Unit
) {
    // The slider can take focus only while isSliderFocused is true.
    val sliderFocus = remember { FocusRequester() }
    // One requester per button, created on first composition and sized to the button list at that
    // time.
    val buttonFocus = remember { List(buttons.size) { FocusRequester() } }
    val isSliderFocused = remember { mutableStateOf(false) }
    // The highlight starts on index 3, Play/Pause.
    val focusedIndex = remember { mutableStateOf(3) }
    // Down hands focus back to this row (focusRequester), where the handler moves the highlight
    val keyHandler = EpisodesBottomControlsKeyHandler(
        restartUITimer = restartUITimer,
        exitFocusRequester = focusRequester,
        onExit = buttons[0].third,
        onEpisodeMenuClick = buttons[1].third,
        onBackward10s = buttons[2].third,
        onPlayPause = buttons[3].third,
        onForward10s = buttons[4].third,
        onTrackSelection = buttons[5].third,
        onAspectRatioChange = buttons[6].third,
        onPipClick = buttons[7].third,
        onPlaybackSpeedClick = buttons[8].third,
        onBackPressed = onBackPressed,
        isSliderFocused = isSliderFocused,
        focusedIndex = focusedIndex
    )
    // Moves real focus to the slider when isSliderFocused turns true. Leaving the slider is
    // handled by its own Enter branch below.
    LaunchedEffect(isSliderFocused.value) {
        if (isSliderFocused.value) sliderFocus.requestFocus()
    }
    // This column holds focus for the controls. On non-TV devices the handler is skipped and keys
    // are not consumed.
    Column(
        Modifier
            .fillMaxWidth()
            .background(Color.Black.copy(alpha = 0.6f))
            .focusRequester(focusRequester)
            .focusable()
            .onKeyEvent { isTv && keyHandler(it) }
            .padding(16.dp)
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(formatTime(position), color = Color.White)
            Text(formatTime(duration), color = Color.White)
        }
        // The range follows the duration. With a duration of 0 the range is 0..0 and the value is
        // clamped to 0.
        Slider(
            value = position.toFloat().coerceIn(0f, duration.toFloat()),
            onValueChange = { onSeek(it.toLong()) },
            valueRange = 0f..duration.toFloat(),
            modifier = Modifier
                .focusRequester(sliderFocus)
                .focusable(isSliderFocused.value)
                .onKeyEvent {
                    // While focused, left and right seek a minute; Enter goes back to the buttons
                    if (it.nativeKeyEvent.action != KeyEvent.ACTION_DOWN) return@onKeyEvent false
                    when (it.nativeKeyEvent.keyCode) {
                        // Example: at 30,000 ms, left gives -30,000, which is clamped to 0. Right
                        // stops at the duration.
                        KeyEvent.KEYCODE_DPAD_LEFT -> onSeek((position - 60_000).coerceAtLeast(0L))
                        KeyEvent.KEYCODE_DPAD_RIGHT -> onSeek((position + 60_000).coerceAtMost(duration))
                        KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                            // Clears the flag and hands focus back to the row, so button
                            // navigation resumes.
                            isSliderFocused.value = false
                            focusRequester.requestFocus()
                        }
                        else -> return@onKeyEvent false
                    }
                    // Only handled keys reach this point, and they keep the controls up.
                    restartUITimer()
                    true
                }
        )
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            // On TV the highlight comes from focusedIndex; on touch devices no button is
            // highlighted.
            buttons.forEachIndexed { index, (icon, description, onClick) ->
                FocusableIconButton(isTv && focusedIndex.value == index, icon, description, onClick, buttonFocus[index])
            }
        }
    }
}
