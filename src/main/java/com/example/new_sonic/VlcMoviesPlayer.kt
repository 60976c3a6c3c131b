/*
 * Plays a movie full screen with either ExoPlayer or libVLC, chosen from a stored preference,
 * under a Compose overlay that holds the title, a seek bar and control buttons. The item map
 * supplies the id, title and source URL. A keyed LaunchedEffect builds the chosen player and
 * publishes it into remembered MutableState holders. The video view factory, the position polling
 * loop, the dialogs and every control callback read those same holders. The view and the player
 * may therefore be created in either order, and whichever side appears second links them. A tap or
 * D-pad centre shows the overlay, a five-second timer hides it again, and saved progress can raise
 * a resume dialog on entry.
 */
package com.example.new_sonic

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.Log
import android.util.Rational
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

// Entry point of the movies screen; keeps the screen on while it is shown.
@Composable
fun ComposeMovies(
    item: Map<String, Any>,
    context: Context = LocalContext.current,
    navController: NavController
) {
    // The plain cast requires the context to be an Activity and throws ClassCastException
    // otherwise; remember keeps the same Window across recompositions so the effect below adds and
    // clears the flag on one object.
    val window = remember { (context as Activity).window }

    // Keyed on Unit, so the flag is added once when the screen enters composition and cleared in
    // onDispose only when it leaves, not on any recomposition.
    DisposableEffect(key1 = Unit) {

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        onDispose {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    // The map is passed through unchanged; the screen below reads its id, displayName and
    // sourceUrl entries.
    ComposeMoviesScreen(item, navController)

}

@Composable
fun ComposeMoviesScreen(
    item: Map<String, Any?>,
    navController: NavController
) {

    val context = LocalContext.current

    // The stored preference is read only on first composition; because the result is remembered, a
    // later change to the preference takes effect only when this screen is composed anew.
    val playerType = remember { mutableStateOf(PlayerPreferences.getPlayerType(context)) }
    val mediaPlayer = remember { mutableStateOf<MediaPlayer?>(null) }
    val libVLC = remember { mutableStateOf<LibVLC?>(null) }
    val vlcVideoLayout = remember { mutableStateOf<VLCVideoLayout?>(null) }
    val exoPlayer = remember { mutableStateOf<ExoPlayer?>(null) }
    val playerView = remember { mutableStateOf<PlayerView?>(null) }
    val aspectRatioOptions = listOf(
        Pair("Fit", "fit"),
        Pair("Fill", "fill"),
        Pair("Original", "1:1")

    )
    // Index into aspectRatioOptions, so the starting value 1 selects ("Fill", "fill");
    // toggleAspectRatio advances it modulo the list size.
    val currentAspectRatioIndex = remember { mutableStateOf(1) }
    val aspectRatio = aspectRatioOptions[currentAspectRatioIndex.value].second

    val unusedFlag = remember { mutableStateOf(false) }

    // Get item details from input Map
    val movieId = (item["id"] as? Double)?.toInt() ?: 0
    // A missing title or a non-String value falls back to the placeholder text shown in the
    // overlay.
    val displayName = item["displayName"] as? String ?: "Unknown Movie"
    val videoUrl = item["sourceUrl"] as? String ?: ""

    // State for playback controls
    val isPlaying = remember { mutableStateOf(true) }
    // Position and duration are in milliseconds for both players, as ExoPlayer currentPosition and
    // VLC time are; they feed the slider and the two time labels.
    val position = remember { mutableStateOf(0L) }
    val duration = remember { mutableStateOf(0L) }
    // State for menu visibility
    val showMenu = remember { mutableStateOf(false) }
    val showResumeDialog = remember { mutableStateOf(false) }
    // Stored as Int because it comes from SharedPreferences.getInt; it is widened with toLong()
    // before being handed to either player's seek.
    val savedPlaybackPosition = remember { mutableStateOf(0) }
    // Each TrackInfo keeps a group index, a track index and a display name; for ExoPlayer these
    // are positions in Tracks.groups, while for VLC the group is always 0 and the track index is
    // the VLC track id.
    val audioTracks = remember { mutableStateOf<List<TrackInfo>>(emptyList()) }
    val subtitleTracks = remember { mutableStateOf<List<TrackInfo>>(emptyList()) }
    val activeAudioTrack = remember { mutableStateOf<TrackInfo?>(null) }
    val activeSubtitleTrack = remember { mutableStateOf<TrackInfo?>(null) }
    val showTrackSelection = remember { mutableStateOf(false) }

    // Shared Preferences setup
    val sharedPrefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
    // One key per movie id; for example an id of 42.0 in the map gives movies_progress_42, while
    // any non-Double or missing id gives movies_progress_0.
    val progressKey = "movies_progress_${movieId}"

    // Track selector for ExoPlayer
    val trackSelector = remember { DefaultTrackSelector(context) }

    // Coroutines started from this scope, such as the hide timer, are cancelled when the screen
    // leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // Decides whether the root and overlay handle D-pad keys and selects the larger TV text and
    // icon sizes.
    val isTv = isTvDevice(context)
    // Requested when the overlay opens so remote keys reach its key handler; the root requester
    // takes focus back when it closes.
    val bottomOverlayFocusRequester = remember { FocusRequester() }
    val rootFocusRequester = remember { FocusRequester() }
    // Holds the single pending auto-hide job so that the next restart can cancel it.
    val hideUiJob = remember { mutableStateOf<Job?>(null) }
    // Read from the player objects, not from Compose state, so this value is only as fresh as the
    // latest recomposition; the polling loop recomposes the screen about twice a second while
    // playback runs.
    val isPlayerPlaying =
        when (playerType.value) {
            PlayerType.EXO_PLAYER -> exoPlayer.value?.isPlaying ?: false
            PlayerType.VLC_PLAYER -> mediaPlayer.value?.isPlaying ?: false
        }

    val isPipMode = remember { mutableStateOf(false) }


    // Receives the current player instances, the playing flag and the PiP flag on every
    // recomposition.
    LifecycleAwarePlayer(playerType.value,exoPlayer.value, mediaPlayer.value,isPlayerPlaying,isPipMode.value)

    // Initialize player
    LaunchedEffect(videoUrl, playerType.value) {

            // The effect restarts whenever the URL or the player type changes; each branch first
            // releases the previous instance of its own kind before building a new one.
            when (playerType.value) {
                PlayerType.EXO_PLAYER -> {
                    // Releasing the old ExoPlayer before the builder runs means that, on a URL
                    // change, two ExoPlayer instances never decode at once.
                    exoPlayer.value?.release() // Release ExoPlayer
                    try {
                        // Initialize ExoPlayer with custom buffering
                        val loadControl = DefaultLoadControl.Builder()
                            .setBufferDurationsMs(
                                30000, // Minimum buffer (ms)
                                60000, // Maximum buffer (ms)
                                2500, // Buffer before playback starts (ms)
                                5000  // Buffer before playback resumes after a rebuffer (ms)
                            )
                            .build()

                        // With EXTENSION_RENDERER_MODE_PREFER, extension decoders bundled with the
                        // app are tried before the platform decoders.
                        val renderersFactory = DefaultRenderersFactory(context)
                            .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)

                        // The shared remembered trackSelector is passed in, so audioTrackSelected
                        // and subtitleTrackSelected can later set overrides on the selector this
                        // player uses.
                        val player = ExoPlayer.Builder(context)
                            .setRenderersFactory(renderersFactory)
                            .setTrackSelector(trackSelector)
                            .setLoadControl(loadControl)
                            .build().apply {
                                setMediaItem(MediaItem.fromUri(videoUrl))
                                prepare()
                                play()

                                // Collect audio and subtitle tracks
                                addListener(object : Player.Listener {
                                    // Called each time the available tracks change; both lists are
                                    // rebuilt from scratch on every call, so tracks that disappear
                                    // are dropped from the dialog.
                                    override fun onTracksChanged(tracks: Tracks) {
                                        val audioList = mutableListOf<TrackInfo>()
                                        val subtitleList = mutableListOf<TrackInfo>()

                                        // groupIndex counts every group in Tracks.groups, video
                                        // groups included; for example, with one video group
                                        // first, the first audio group gets groupIndex 1, which
                                        // the selection functions later convert to a per-renderer
                                        // index.
                                        tracks.groups.forEachIndexed { groupIndex, group ->
                                            when (group.type) {
                                                C.TRACK_TYPE_AUDIO -> {
                                                    for (trackIndex in 0 until group.length) {
                                                        val format = group.getTrackFormat(trackIndex)
                                                        audioList.add(
                                                            TrackInfo(
                                                                groupIndex = groupIndex,
                                                                trackIndex = trackIndex,
                                                                name = format.label ?: "Audio ${trackIndex + 1}"
                                                            )
                                                        )
                                                    }
                                                }
                                                C.TRACK_TYPE_TEXT -> {
                                                    for (trackIndex in 0 until group.length) {
                                                        val format = group.getTrackFormat(trackIndex)
                                                        subtitleList.add(
                                                            TrackInfo(
                                                                groupIndex = groupIndex,
                                                                trackIndex = trackIndex,
                                                                name = format.label ?: "Subtitle ${trackIndex + 1}"
                                                            )
                                                        )
                                                    }
                                                }
                                            }
                                        }

                                        // Whole new lists are assigned rather than mutated in
                                        // place, so Compose sees a changed value and redraws the
                                        // track dialog.
                                        audioTracks.value = audioList
                                        subtitleTracks.value = subtitleList
                                    }
                                })
                            }

                        // Publishing the instance restarts the polling loop, which is keyed on it,
                        // and triggers the view update that sets PlayerView.player.
                        exoPlayer.value = player
                    } catch (e: Exception) {
                        Log.e("ExoPlayer", "Init error", e)
                    }
                }

                PlayerType.VLC_PLAYER -> {

                    // Release resources
                    mediaPlayer.value?.stop()
                    mediaPlayer.value?.detachViews()
                    mediaPlayer.value?.release()
                    libVLC.value?.release()
                    try {
                        val vlc = LibVLC(
                            context, arrayListOf(
                                "--network-caching=1500",  // Network caching (ms)
                                "--avcodec-codec=h264",    // H264 decoder
                                "--avcodec-hw=mediacodec", // Use hardware acceleration
                                "--no-drop-late-frames",   // Prevent frame dropping
                                "--no-skip-frames",        // Prevent frame skipping
                                "--android-display-chroma",
                                "--avcodec-skiploopfilter=1",
                                "--avcodec-fast",
                                "--sub-autodetect-file"    // Enable auto-detection of subtitle files
                            )
                        )
                        // The player is configured inside apply and published to state only after
                        // setup succeeds, so a failed build leaves the previous holders untouched.
                        val mp = MediaPlayer(vlc).apply {
                            // Enable the video track
                            setVideoTrackEnabled(true)

                            // The colon-prefixed options added below apply to this Media only,
                            // whereas the LibVLC argument list applies to the whole instance.
                            Media(vlc, Uri.parse(videoUrl)).apply {
                                // Hardware decoding
                                setHWDecoderEnabled(true, true)
                                addOption(":network-caching=1500")
                                addOption(":avcodec-hw=mediacodec")
                                parse()
                                // Inside the Media apply, this is the Media, and setMedia resolves
                                // to the enclosing MediaPlayer receiver of the outer apply.
                                setMedia(this)
                            }

                            // The listener reacts only to Playing and EncounteredError; every
                            // other event type falls through to the empty else branch.
                            setEventListener { event ->
                                when (event.type) {
                                    MediaPlayer.Event.Playing -> {
                                        // Extract audio and subtitle tracks
                                        val audioTracksList = mutableListOf<TrackInfo>()
                                        val subtitleTracksList = mutableListOf<TrackInfo>()

                                        // this@apply is needed here because an unqualified
                                        // audioTracks would resolve to the local Compose state of
                                        // the same name, not to the MediaPlayer property.
                                        this@apply.audioTracks?.forEachIndexed { index, track ->
                                            val trackName = track.name ?: "Audio ${index + 1}"
                                            audioTracksList.add(
                                                TrackInfo(
                                                    groupIndex = 0,
                                                    trackIndex = track.id,
                                                    name = trackName
                                                )
                                            )
                                        }

                                        this@apply.spuTracks?.forEachIndexed { index, track ->
                                            val trackName = track.name ?: "Subtitle ${index + 1}"
                                            subtitleTracksList.add(
                                                TrackInfo(
                                                    groupIndex = 0,
                                                    trackIndex = track.id,
                                                    name = trackName
                                                )
                                            )
                                        }

                                        // Playing fires again after each pause and resume, so the
                                        // track lists are rebuilt every time playback restarts.
                                        audioTracks.value = audioTracksList
                                        subtitleTracks.value =
                                            subtitleTracksList
                                    }

                                    MediaPlayer.Event.EncounteredError -> {
                                        Log.e("VLC", "Playback error")
                                    }

                                    else -> {}
                                }
                            }

                            // Playback starts before any view may be attached; video appears once
                            // attachViews runs, either just below or from the view factory.
                            play()
                        }
                        libVLC.value = vlc
                        mediaPlayer.value = mp
                        // Attaches only if the VLCVideoLayout already exists; otherwise
                        // createPlayerView attaches the layout when it creates it, since by then
                        // mediaPlayer holds this player.
                        vlcVideoLayout.value?.let { layout ->
                            mp.attachViews(
                                layout, null, false, false
                            )
                        }
                    } catch (e: Exception) {
                        Log.e("VLC", "Init error", e)
                    }
                }
            }

    }


    // Cleanup
    DisposableEffect(playerType.value) {
        // Keyed on the player type, so the returned disposal runs both when the type changes and
        // when the screen leaves composition.
        ReleasePlayersEffect(exoPlayer, mediaPlayer, libVLC)
    }

    // Function to hide the UI
    val hideUI = {
        showMenu.value = false
    }

    // Update position and duration
    LaunchedEffect(exoPlayer.value, mediaPlayer.value) {
        // Restarted whenever either player instance changes and cancelled with the composition;
        // ExoPlayer is checked first, so the VLC branch runs only when no ExoPlayer is playing.
        while (true) {
            // Values update only while a player is playing, so during a pause the slider keeps the
            // last polled position unless onSeek sets it.
            if (exoPlayer.value?.isPlaying == true) {
                position.value = exoPlayer.value!!.currentPosition
                duration.value = exoPlayer.value!!.duration
            } else if (mediaPlayer.value?.isPlaying == true) {
                position.value = mediaPlayer.value!!.time
                duration.value = mediaPlayer.value!!.length
            }
            // 500 ms between polls gives two updates per second to the labels and the slider.
            delay(500)
        }
    }

    // Restart hide UI timer when menu is toggled
    fun restartHideUiTimer() {
        // Cancelling the previous job leaves a single countdown. Every interaction resets the 5 s
        // window before the menu hides.
        restartHideUiTimer(coroutineScope, hideUiJob, showMenu)
    }

    // Focus handling for TV remote
    LaunchedEffect(showMenu.value) {
        // Moving focus into the overlay lets its key handler receive D-pad events; hiding the
        // overlay returns focus to the root Box, whose handler toggles the menu again.
        if (showMenu.value) {
            bottomOverlayFocusRequester.requestFocus()
        } else {
            rootFocusRequester.requestFocus()
        }
    }

    val playbackSpeed = remember { mutableFloatStateOf(1.0f) }
    val showPlaybackSpeedDialog = remember { mutableStateOf(false) }

    // Resume playback dialog logic
    LaunchedEffect(movieId) {
        // Keyed on movieId, so the saved progress is read once per movie id and not on every
        // recomposition.
        Log.d("item map",item.toString())
        val savedPosition = sharedPrefs.getInt(progressKey, 0)
        Log.d("Saved Position",savedPosition.toString())
        Log.d("SAVED PROGRESS KEY",progressKey)
        // Only a saved value above 25 * 60 - 17, which is 1483, raises the dialog; for example,
        // 1500 shows it, while 1000 leaves playback running from the start.
        if (savedPosition > 25 * 60 - 17) {
            savedPlaybackPosition.value = savedPosition
            showResumeDialog.value = true
        }
    }

    // Save progress logic
    DisposableEffect(Unit) {
        // Keyed on `Unit`, so this runs only when the screen leaves composition, not on
        // player-type changes. Disposed before the release above, so the player is still live.
        SavePositionAndReleaseEffect(sharedPrefs, progressKey, exoPlayer, mediaPlayer)
    }

    // The root is focusable and carries the root requester so it can receive key events whenever
    // the overlay is hidden.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .fillMaxWidth()
            .background(Color.Black)
            .focusRequester(rootFocusRequester)
            .focusable()
            .pointerInput(Unit) {
                // Any tap anywhere on the video flips the menu and restarts the hide countdown.
                detectTapGestures { _ ->
                    showMenu.value = !showMenu.value
                    restartHideUiTimer()
                }
            }
            .onKeyEvent { keyEvent ->
                val nativeEvent = keyEvent.nativeKeyEvent
                // Only key-down events on TV are handled; returning false for key-up and for
                // non-TV devices lets those events pass on, and handling only the down edge keeps
                // one press from toggling twice.
                if (!isTv || nativeEvent.action != KeyEvent.ACTION_DOWN) {
                    false
                } else {
                    when (nativeEvent.keyCode) {
                        KeyEvent.KEYCODE_DPAD_CENTER -> {
                            showMenu.value = !showMenu.value
                            restartHideUiTimer()
                            true
                        }

                        // Back is consumed here and pops the navigation stack directly.
                        KeyEvent.KEYCODE_BACK -> {
                            navController.popBackStack()
                            true
                        }

                        else -> false
                    }
                }
            },
        contentAlignment = Alignment.TopStart
    ) {
        // Keying on the player type discards the old view and calls the factory again, so the view
        // class always matches the current player.
        key(playerType.value) {
            AndroidView(
                factory = { ctx ->
                    createPlayerView(playerType, exoPlayer, playerView, vlcVideoLayout, mediaPlayer, ctx)
                },
                modifier = Modifier.fillMaxSize(),
                update = { view: FrameLayout ->
                    // Reads the index and players here, so a change to any of them re-applies.
                    applyAspectRatio(aspectRatioOptions, playerType, exoPlayer, currentAspectRatioIndex, mediaPlayer, context, view)
                }
            )
        }

        if (showResumeDialog.value) {
            ResumePlaybackDialog(
                savedPosition = savedPlaybackPosition.value,
                onResume = {
                    if (exoPlayer.value != null) {
                        exoPlayer.value?.seekTo(savedPlaybackPosition.value.toLong())
                        exoPlayer.value?.play()
                    } else if (mediaPlayer.value != null) {
                        mediaPlayer.value?.setTime(savedPlaybackPosition.value.toLong())
                        mediaPlayer.value?.play()
                    }
                    showResumeDialog.value = false
                },
                onStartFromBeginning = {
                    if (exoPlayer.value != null) {
                        exoPlayer.value?.seekTo(0L)
                        exoPlayer.value?.play()
                    } else if (mediaPlayer.value != null) {
                        mediaPlayer.value?.setTime(0L)
                        mediaPlayer.value?.play()
                    }
                    showResumeDialog.value = false
                }
            )
        }

        // Movie Title
        if (showMenu.value) {
            MovieTitle(
                displayName = displayName,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 0.dp),
                fontSize = if (isTv) 24.sp else 18.sp
            )
        }

        // Bottom Controls
        if (showMenu.value) {
            Box(
                modifier = Modifier.align(Alignment.BottomCenter)
            ) {
                MovieBottomControls(
                    focusRequester = bottomOverlayFocusRequester,
                    isTvDevice = isTv,
                    position = position.value,
                    duration = duration.value,
                    isPlaying = isPlaying.value,
                    onSeek = { newPosition ->
                        if (exoPlayer.value != null) {
                            exoPlayer.value?.seekTo(newPosition)
                        } else if (mediaPlayer.value != null) {
                            mediaPlayer.value?.setTime(newPosition)
                        }
                        position.value = newPosition
                    },
                    restartUITimer = { restartHideUiTimer() },
                    onPlayPause = {
                        if (exoPlayer.value != null) {
                            // The choice to pause or play is taken from the player itself; the
                            // isPlaying flag that picks the button icon is only flipped after the
                            // call.
                            if (exoPlayer.value!!.isPlaying) exoPlayer.value?.pause() else exoPlayer.value?.play()
                        } else if (mediaPlayer.value != null) {
                            if (mediaPlayer.value!!.isPlaying) mediaPlayer.value?.pause() else mediaPlayer.value?.play()
                        }
                        isPlaying.value = !isPlaying.value
                    },
                    onForward10s = {
                        if (exoPlayer.value != null) {
                            // Adds 10,000 ms to the current position without any clamping here;
                            // for example, 65,000 becomes 75,000.
                            exoPlayer.value?.seekTo((exoPlayer.value?.currentPosition ?: 0L) + 10_000)
                        } else if (mediaPlayer.value != null) {
                            mediaPlayer.value?.setTime((mediaPlayer.value?.time ?: 0L) + 10_000)
                        }
                    },
                    onBackward10s = {
                        if (exoPlayer.value != null) {
                            // Subtracts 10,000 ms; the computed value is passed to the player as
                            // it is.
                            exoPlayer.value?.seekTo((exoPlayer.value?.currentPosition ?: 0L) - 10_000)
                        } else if (mediaPlayer.value != null) {
                            mediaPlayer.value?.setTime((mediaPlayer.value?.time ?: 0L) - 10_000)
                        }
                    },
                    onTrackSelection = {
                        showTrackSelection.value = true
                    },
                    onAspectRatioChange = {
                        toggleAspectRatio(
                            aspectRatioOptions = aspectRatioOptions,
                            context = context,
                            currentAspectRatioIndex = currentAspectRatioIndex,
                            playerType = playerType,
                            playerView = playerView,
                            mediaPlayer = mediaPlayer
                        )
                    },
                    onPipClick = {
                        hideUI()
                        enterPiPMode(context,isPipMode,playerType,exoPlayer,mediaPlayer)

                    },
                    onPlaybackSpeedClick = {
                        showPlaybackSpeedDialog.value = true
                    },
                    onExitClick = { navController.popBackStack() },
                    onBackPressed = hideUI
                )
            }
        }

        if (showPlaybackSpeedDialog.value) {
            PlaybackSpeedDialog(
                currentSpeed = playbackSpeed.floatValue,
                onSpeedChange = { speed ->
                    playbackSpeed.floatValue = speed
                    exoPlayer.value?.setPlaybackParameters(
                        PlaybackParameters(speed)
                    )
                    mediaPlayer.value?.setRate(speed)
                },
                onDismiss = { showPlaybackSpeedDialog.value = false },
                isTv = isTv
            )
        }

        if (showTrackSelection.value) {
            TrackSelectionDialog(
                isTv = isTv,
                audioTracks = audioTracks.value,
                subtitleTracks = subtitleTracks.value,
                activeAudioTrack = activeAudioTrack.value,
                activeSubtitleTrack = activeSubtitleTrack.value,
                onSelectAudio = { track ->
                    audioTrackSelected(trackSelector, activeAudioTrack, mediaPlayer, track)
                },
                onSelectSubtitle = { track ->
                    subtitleTrackSelected(trackSelector, activeSubtitleTrack, mediaPlayer, track)
                },
                onDismiss = { showTrackSelection.value = false }
            )
        }
    }
}

/**
 * Each accessor in this block only reads or writes the value of the holder it receives;
 * toggleAspectRatio uses several of them to change shared screen state.
 */
private fun getPlayerType(playerType: MutableState<PlayerType>) = playerType.value
private fun setPlayerType(playerType: MutableState<PlayerType>, value: PlayerType) { playerType.value = value }

fun getMediaPlayer(state: MutableState<MediaPlayer?>) = state.value
private fun setMediaPlayer(state: MutableState<MediaPlayer?>, value: MediaPlayer?) { state.value = value }
fun getLibVLC(state: MutableState<LibVLC?>) = state.value
private fun setLibVLC(state: MutableState<LibVLC?>, value: LibVLC?) { state.value = value }
private fun getVlcVideoLayout(state: MutableState<VLCVideoLayout?>) = state.value
private fun setVlcVideoLayout(state: MutableState<VLCVideoLayout?>, layout: VLCVideoLayout?) { state.value = layout }
fun getExoPlayer(state: MutableState<ExoPlayer?>) = state.value
private fun setExoPlayer(state: MutableState<ExoPlayer?>, value: ExoPlayer?) { state.value = value }
private fun getPlayerView(state: MutableState<PlayerView?>) = state.value
private fun setPlayerView(state: MutableState<PlayerView?>, value: PlayerView?) { state.value = value }
private fun getCurrentAspectRatioIndex(state: MutableState<Int>) = state.value
private fun setCurrentAspectRatioIndex(state: MutableState<Int>, value: Int) { state.value = value }
private fun isInPiPMode(state: MutableState<Boolean>) = state.value
private fun setInPiPMode(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun isPlaying(state: MutableState<Boolean>) = state.value
private fun setPlaying(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun getPosition(state: MutableState<Long>) = state.value
private fun setPosition(state: MutableState<Long>, value: Long) { state.value = value }
private fun getDuration(state: MutableState<Long>) = state.value
private fun setDuration(state: MutableState<Long>, value: Long) { state.value = value }
fun getShowMenu(state: MutableState<Boolean>) = state.value
fun setShowMenu(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun getShowResumeDialog(state: MutableState<Boolean>) = state.value
private fun setShowResumeDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun getSavedPlaybackPosition(state: MutableState<Int>) = state.value
private fun setSavedPlaybackPosition(state: MutableState<Int>, value: Int) { state.value = value }
private fun getAudioTracks(state: MutableState<List<TrackInfo>>) = state.value
fun setAudioTracks(state: MutableState<List<TrackInfo>>, value: List<TrackInfo>) { state.value = value }
private fun getSubtitleTracks(state: MutableState<List<TrackInfo>>) = state.value
fun setSubtitleTracks(state: MutableState<List<TrackInfo>>, value: List<TrackInfo>) { state.value = value }
private fun getActiveAudioTrack(state: MutableState<TrackInfo?>) = state.value
private fun setActiveAudioTrack(state: MutableState<TrackInfo?>, value: TrackInfo?) { state.value = value }
private fun getActiveSubtitleTrack(state: MutableState<TrackInfo?>) = state.value
private fun setActiveSubtitleTrack(state: MutableState<TrackInfo?>, value: TrackInfo?) { state.value = value }
private fun getShowTrackSelection(state: MutableState<Boolean>) = state.value
private fun setShowTrackSelection(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun getPlaybackSpeed(state: MutableFloatState) = state.floatValue
private fun setPlaybackSpeed(state: MutableFloatState, value: Float) { state.floatValue = value }
private fun getShowPlaybackSpeedDialog(state: MutableState<Boolean>) = state.value
private fun setShowPlaybackSpeedDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun getHideUiJob(state: MutableState<Job?>) = state.value
private fun setHideUiJob(state: MutableState<Job?>, value: Job?) { state.value = value }
private fun setPipMode(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun isPipMode(state: MutableState<Boolean>) = state.value

// Cycles to the next aspect ratio option and applies it to the active player.
private fun toggleAspectRatio(
    aspectRatioOptions: List<Pair<String, String>>,
    context: Context,
    currentAspectRatioIndex: MutableState<Int>,
    playerType: MutableState<PlayerType>,
    playerView: MutableState<PlayerView?>,
    mediaPlayer: MutableState<MediaPlayer?>
) {
    // The index wraps modulo the three options; for example, starting at 1 (Fill) gives (1 + 1) %
    // 3 = 2 (Original), and from 2 it gives 0 (Fit).
    setCurrentAspectRatioIndex(currentAspectRatioIndex, (getCurrentAspectRatioIndex(currentAspectRatioIndex) + 1) % aspectRatioOptions.size)
    val (displayName, ratio) = aspectRatioOptions[getCurrentAspectRatioIndex(currentAspectRatioIndex)]
    when (getPlayerType(playerType)) {
        PlayerType.EXO_PLAYER -> {
            // The resize mode is set on the PlayerView at once, using the same mapping that
            // applyAspectRatio applies on the next view update.
            getPlayerView(playerView)?.let { view ->
                view.resizeMode = when (ratio) {
                    "fit" -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                    "fill" -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                    "1:1" -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                }
            }
        }
        PlayerType.VLC_PLAYER -> {
            // Nothing is applied here: the view's update applies the new index (applyAspectRatio).
            getMediaPlayer(mediaPlayer)?.let { vlcPlayer ->
            }
        }
    }
    // The toast shows the label of the newly selected option, such as "Aspect Ratio: Fit".
    Toast.makeText(context, "Aspect Ratio: $displayName", Toast.LENGTH_SHORT).show()
}

/**
 * The picture-in-picture API needs Android O (API 26) or later, and a context that is not an
 * Activity makes the function return after the flag is set.
 */
private fun enterPiPMode(
    context: Context,
    isPipMode: MutableState<Boolean>,
    playerType: MutableState<PlayerType>,
    exoPlayer: MutableState<ExoPlayer?>,
    mediaPlayer: MutableState<MediaPlayer?>
) {
    isPipMode.value = true
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val activity = context as? Activity ?: return
        when (playerType.value) {
            // The active player is told to play before entering picture-in-picture so video
            // continues in the small window.
            PlayerType.EXO_PLAYER -> exoPlayer.value?.play()
            PlayerType.VLC_PLAYER -> mediaPlayer.value?.play()
        }
        // A fixed 16:9 ratio is requested for the window, whatever the aspect ratio of the video.
        val params = PictureInPictureParams.Builder()
            .setAspectRatio(Rational(16, 9))
            .build()
        activity.enterPictureInPictureMode(params)
    }
}

// Hides the menu after 5 seconds, replacing any pending hide job.
internal fun restartHideUiTimer(
    scope: CoroutineScope,
    hideUiJob: MutableState<Job?>,
    showMenu: MutableState<Boolean>
) {
    hideUiJob.value?.cancel()
    // The job runs in the scope passed in, so leaving the screen cancels a pending hide along with
    // that scope.
    hideUiJob.value = scope.launch {
        delay(5000)
        // The flag is checked first so that a menu the user already closed is not written again.
        if (showMenu.value) {
            showMenu.value = false
        }
    }
}

/**
 * Builds the view that matches the current player type and stores it in the shared holders, so the
 * aspect code and the VLC attach logic can reach it.
 */
private fun createPlayerView(
    playerType: MutableState<PlayerType>,
    exoPlayer: MutableState<ExoPlayer?>,
    playerView: MutableState<PlayerView?>,
    vlcVideoLayout: MutableState<VLCVideoLayout?>,
    mediaPlayer: MutableState<MediaPlayer?>,
    ctx: Context
): FrameLayout {
    return when (playerType.value) {
        PlayerType.EXO_PLAYER -> {
            PlayerView(ctx).apply {
                // The built-in ExoPlayer controller is turned off because this screen draws its
                // own overlay controls.
                useController = false
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                // This may still be null when the view is created first; applyAspectRatio assigns
                // the player again on the next update.
                player = exoPlayer.value
                playerView.value = this
            }
        }
        PlayerType.VLC_PLAYER -> {
            // The new layout is stored before the attach check, so the player init effect can
            // attach to it if it runs after this factory.
            VLCVideoLayout(ctx).apply {
                vlcVideoLayout.value = this
                mediaPlayer.value?.let { player ->
                    if (!player.vlcVout.areViewsAttached()) {
                        player.attachViews(this, null, false, false)
                    }
                }
            }
        }
    }
}

/**
 * Runs on each AndroidView update; it ignores a view whose class does not match the current player
 * type, which can happen briefly while the keyed view is replaced.
 */
private fun applyAspectRatio(
    aspectRatioOptions: List<Pair<String, String>>,
    playerType: MutableState<PlayerType>,
    exoPlayer: MutableState<ExoPlayer?>,
    currentAspectRatioIndex: MutableState<Int>,
    mediaPlayer: MutableState<MediaPlayer?>,
    context: Context,
    view: FrameLayout
) {
    when (playerType.value) {
        PlayerType.EXO_PLAYER -> {
            if (view is PlayerView) {
                view.player = exoPlayer.value
                // Maps the option value to a PlayerView resize mode, falling back to fit for any
                // unknown value.
                val mode = when (aspectRatioOptions[currentAspectRatioIndex.value].second) {
                    "fit" -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                    "fill" -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                    "1:1" -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                }
                view.resizeMode = mode
            }
        }
        PlayerType.VLC_PLAYER -> {
            if (view is VLCVideoLayout) {
                mediaPlayer.value?.let { player ->
                    if (!player.vlcVout.areViewsAttached()) {
                        // Attaches here as well, covering the case where the player was published
                        // after the layout had been created.
                        player.attachViews(view, null, false, false)
                    }
                    when (aspectRatioOptions[currentAspectRatioIndex.value].second) {
                        "fill" -> {
                            // Stretch the video to the screen's own aspect ratio
                            player.scale = 0.0f
                            player.aspectRatio = ""
                            val displayMetrics = context.resources.displayMetrics
                            // Uses the display's pixel size as the forced ratio; for example, a
                            // 1920 by 1080 screen gives "1920:1080".
                            player.aspectRatio = "${displayMetrics.widthPixels}:${displayMetrics.heightPixels}"
                        }
                        "fit" -> {
                            player.scale = 0.0f
                            // A null aspect ratio returns VLC to the source's own ratio at
                            // automatic scale.
                            player.aspectRatio = null
                        }
                        "1:1" -> {
                            player.scale = 0.0f
                            player.aspectRatio = "1:1"
                            // The ratio is forced to 1:1 first, and then a fixed scale of 1.1
                            // replaces automatic sizing.
                            player.scale = 1.1f
                        }
                        else -> {
                            player.scale = 0.0f
                            // Reached only by an option value other than the three listed, which
                            // is then passed directly to VLC as an aspect ratio string.
                            player.aspectRatio = aspectRatioOptions[currentAspectRatioIndex.value].second
                        }
                    }
                }
            }
        }
    }
}

/**
 * Records the chosen track, then applies it to the ExoPlayer selector if that selector has mapped
 * tracks and to the VLC player if one exists.
 */
private fun audioTrackSelected(
    trackSelector: DefaultTrackSelector,
    activeAudioTrack: MutableState<TrackInfo?>,
    mediaPlayer: MutableState<MediaPlayer?>,
    selectedTrack: TrackInfo
) {
    activeAudioTrack.value = selectedTrack
    val mappedTrackInfo = trackSelector.currentMappedTrackInfo
    if (mappedTrackInfo != null) {
        // Only the first renderer of audio type receives the override; the break stops the search
        // there.
        for (i in 0 until mappedTrackInfo.rendererCount) {
            if (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_AUDIO) {
                val trackGroups = mappedTrackInfo.getTrackGroups(i)
                // groupIndex counts all the player's groups, listed renderer by renderer; the
                // override wants the index among this renderer's. VLC receives trackIndex as its
                // audio track id.
                val groupIndex = selectedTrack.groupIndex - (0 until i).sumOf { mappedTrackInfo.getTrackGroups(it).length }
                val override = DefaultTrackSelector.SelectionOverride(groupIndex, selectedTrack.trackIndex)
                val newParameters = trackSelector.buildUponParameters()
                    .setSelectionOverride(i, trackGroups, override)
                    .build()
                // Setting new parameters makes the selector choose tracks again with the override
                // in place.
                trackSelector.setParameters(newParameters)
                break
            }
        }
    }
    // For VLC, trackIndex holds the track id taken from the Playing event.
    mediaPlayer.value?.setAudioTrack(selectedTrack.trackIndex)
}

/**
 * A null track means subtitles off: the text renderer is disabled and the VLC subtitle track is
 * set to -1.
 */
private fun subtitleTrackSelected(
    trackSelector: DefaultTrackSelector,
    activeSubtitleTrack: MutableState<TrackInfo?>,
    mediaPlayer: MutableState<MediaPlayer?>,
    selectedTrack: TrackInfo?
) {
    activeSubtitleTrack.value = selectedTrack
    val mappedTrackInfo = trackSelector.currentMappedTrackInfo
    if (mappedTrackInfo != null) {
        for (i in 0 until mappedTrackInfo.rendererCount) {
            if (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                val trackGroups = mappedTrackInfo.getTrackGroups(i)
                // Clearing the overrides and disabling the renderer leaves ExoPlayer with no text
                // output.
                val newParameters = if (selectedTrack == null) {
                    trackSelector.buildUponParameters()
                        .clearSelectionOverrides(i)
                        .setRendererDisabled(i, true)
                        .build()
                } else {
                    // Index among this renderer's groups, as for audio above.
                    val groupIndex = selectedTrack.groupIndex - (0 until i).sumOf { mappedTrackInfo.getTrackGroups(it).length }
                    val override = DefaultTrackSelector.SelectionOverride(groupIndex, selectedTrack.trackIndex)
                    // The renderer is enabled again here, so a selection made after turning
                    // subtitles off takes effect.
                    trackSelector.buildUponParameters()
                        .setSelectionOverride(i, trackGroups, override)
                        .setRendererDisabled(i, false)
                        .build()
                }
                trackSelector.setParameters(newParameters)
                break
            }
        }
    }
    if (selectedTrack == null) {
        mediaPlayer.value?.setSpuTrack(-1)
    } else {
        // For VLC, trackIndex holds the subtitle track id from spuTracks.
        mediaPlayer.value?.setSpuTrack(selectedTrack.trackIndex)
    }
}

/**
 * Draws the overlay controls and turns button presses and remote keys into the callbacks it
 * receives; it keeps only its own focus and highlight state.
 */
@Composable
fun MovieBottomControls(
    focusRequester: FocusRequester,
    isTvDevice: Boolean,
    position: Long,
    duration: Long,
    isPlaying: Boolean,
    onSeek: (Long) -> Unit,
    restartUITimer: () -> Unit,
    onPlayPause: () -> Unit,
    onForward10s: () -> Unit,
    onBackward10s: () -> Unit,
    onTrackSelection: () -> Unit,
    onAspectRatioChange: () -> Unit,
    onPipClick: () -> Unit,
    onPlaybackSpeedClick: () -> Unit,
    onExitClick: () -> Unit,
    onBackPressed: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Each button gets its own requester, and the play/pause requester is also handed to the key
    // handler and to the slider's Enter handling.
    val exitFocusRequester = remember { FocusRequester() }
    val minus10sFocusRequester = remember { FocusRequester() }
    val playPauseFocusRequester = remember { FocusRequester() }
    val plus10sFocusRequester = remember { FocusRequester() }
    val aspectRatioFocusRequester = remember { FocusRequester() }
    val pipFocusRequester = remember { FocusRequester() }
    val tracksFocusRequester = remember { FocusRequester() }
    val playbackSpeedFocusRequester = remember { FocusRequester() }
    val sliderFocusRequester = remember { FocusRequester() }

    // True while the slider takes D-pad left and right as seeks; the key handler sets it, and the
    // slider's Enter handling clears it.
    var isSliderFocused = remember { mutableStateOf(false) }
    // Index 2 is play/pause, so TV navigation starts on the centre button. Indices 0..7 follow the
    // on-screen button order and must match the Enter mapping of BottomControlsKeyHandler.
    val focusedIndex = remember { mutableStateOf(2) }

    // TV devices get larger padding, spacing, buttons and icons, so the controls stay readable
    // from across a room.
    val tvPadding = if (isTvDevice) 16.dp else 8.dp
    val tvSpacing = if (isTvDevice) 24.dp else 16.dp
    val tvButtonSize = if (isTvDevice) 60.dp else 45.dp
    val tvIconSize = if (isTvDevice) 40.dp else 32.dp


    var tvTextSize = if (isTvDevice) 18.sp else 14.sp
    var tvSliderHeight = if (isTvDevice) 24.sp else 18.sp


    val handleSliderKeyEvent: (ComposeKeyEvent) -> Boolean = { event ->
        when (event.nativeKeyEvent.action) {
            android.view.KeyEvent.ACTION_DOWN -> when (event.nativeKeyEvent.keyCode) {
                android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    // Right jumps 60,000 ms and is clamped to the duration; for example, at
                    // 5,380,000 in a 5,400,000 ms film it lands on 5,400,000.
                    val newPosition = (position + 60_000).coerceAtMost(duration)
                    restartUITimer() // Redémarrer le timer lors d'un interaction avec le slider
                    onSeek(newPosition)
                    true
                }
                android.view.KeyEvent.KEYCODE_DPAD_LEFT -> {
                    // Left jumps back 60,000 ms and is clamped at 0; for example, 30,000 becomes
                    // 0.
                    val newPosition = (position - 60_000).coerceAtLeast(0)
                    restartUITimer() // Redémarrer le timer lors d'un interaction avec le slider
                    onSeek(newPosition)
                    true
                }
                android.view.KeyEvent.KEYCODE_DPAD_CENTER, android.view.KeyEvent.KEYCODE_ENTER -> {
                    // Enter or centre leaves slider mode and returns focus to play/pause, so later
                    // D-pad keys move between buttons again.
                    isSliderFocused.value = false
                    playPauseFocusRequester.requestFocus()

                    true
                }
                else -> false
            }
            else -> { false }
        }
    }

    // Runs when the flag changes and moves focus onto the slider only when it becomes true.
    LaunchedEffect(isSliderFocused.value) {
        if (isSliderFocused.value) {
            sliderFocusRequester.requestFocus()
        }
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color(0x40051225),
                        Color(0x60051225),
                        Color(0x90051225),
                        Color(0xC0051225),
                        Color(0xE0051225),
                        Color(0xFF051225)
                    )
                )
            )
            .focusRequester(focusRequester)
            .focusable()
            // Remote-control navigation across the control buttons
            .onKeyEvent(
                BottomControlsKeyHandler(
                    isTvDevice, restartUITimer, playPauseFocusRequester, onExitClick, onBackward10s,
                    onPlayPause, onForward10s, onTrackSelection, onAspectRatioChange, onPipClick,
                    onPlaybackSpeedClick, onBackPressed, isSliderFocused, focusedIndex
                )
            )
    ) {
        Column( modifier = Modifier.
        padding(
            tvPadding
        ) ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = formatTime(position),
                    color = Color.White,
                    fontSize = tvTextSize
                )

                Text(
                    text = formatTime(duration),
                    color = Color.White,
                    fontSize = tvTextSize
                )
            }

            // Each drag step calls onSeek at once; the range runs from 0 to the last polled
            // duration.
            Slider(
                value = position.toFloat(),
                onValueChange = { onSeek(it.toLong()) },
                modifier = Modifier
                    .focusRequester(sliderFocusRequester)
                    .focusable(enabled = isSliderFocused.value)
                    .onKeyEvent(handleSliderKeyEvent)
                    .background(if (isSliderFocused.value) Color.LightGray.copy(alpha = 0.2f) else Color.Transparent),
                valueRange = 0f..duration.toFloat(),
                colors = SliderDefaults.colors(
                    thumbColor = Color.White,
                    activeTrackColor = Color.White,
                    inactiveTrackColor = Color.Gray
                )
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ){
                // Three rows of equal weight split the width into thirds: exit on the left, the
                // transport buttons in the centre, and the option buttons on the right.
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                )
                {
                    // focusedIndex values 0 to 7 follow the on-screen order from this exit button
                    // through to the speed button.
                    FocusableIconButton(
                        isFocused = focusedIndex.value == 0,
                        icon = R.drawable.exit_icon,
                        contentDescription = "Exit",
                        onClick = onExitClick,
                        focusRequester = exitFocusRequester,
                        iconSize = tvIconSize


                    )
                    Spacer(modifier = Modifier.width(tvSpacing))
                }

                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement =  Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    FocusableIconButton(
                        isFocused = focusedIndex.value == 1,
                        icon = R.drawable.rewind_10,
                        contentDescription = "Rewind 10s",
                        onClick = onBackward10s,
                        focusRequester = minus10sFocusRequester,
                        iconSize = tvIconSize


                    )
                    Spacer(modifier = Modifier.width(tvSpacing))
                    FocusableIconButton(
                        isFocused = focusedIndex.value == 2 && isTvDevice,
                        icon = if (isPlaying) R.drawable.pause else R.drawable.play,
                        contentDescription = "Play/Pause",
                        onClick = onPlayPause,
                        focusRequester = playPauseFocusRequester,
                        iconSize = tvIconSize


                    )
                    Spacer(modifier = Modifier.width(tvSpacing))
                    FocusableIconButton(
                        isFocused = focusedIndex.value == 3,
                        icon = R.drawable.forward_10,
                        contentDescription = "Forward 10s",
                        onClick = onForward10s,
                        focusRequester = plus10sFocusRequester,
                        iconSize = tvIconSize

                    )
                }



                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // One dialog covers both audio and subtitle choices.
                    FocusableIconButton(
                        isFocused = focusedIndex.value == 4,
                        icon = R.drawable.subtitles,
                        contentDescription = "Subtitles",
                        onClick = onTrackSelection,
                        focusRequester = tracksFocusRequester,
                        iconSize = tvIconSize
                    )
                    Spacer(modifier = Modifier.width(tvSpacing))
                    FocusableIconButton(
                        isFocused = focusedIndex.value == 5,
                        icon = R.drawable.aspect_ratio,
                        contentDescription = "Aspect Ratio",
                        onClick = onAspectRatioChange,
                        focusRequester = aspectRatioFocusRequester,
                        iconSize = tvIconSize
                    )
                    Spacer(modifier = Modifier.width(tvSpacing))
                    FocusableIconButton(
                        isFocused = focusedIndex.value == 6,
                        icon = R.drawable.picture_in_picture,
                        contentDescription = "PiP Mode",
                        onClick = onPipClick,
                        focusRequester = pipFocusRequester,
                        iconSize = tvIconSize
                    )
                    Spacer(modifier = Modifier.width(tvSpacing))
                    FocusableIconButton(
                        isFocused = focusedIndex.value == 7,
                        icon = R.drawable.vlc_vitesse,
                        contentDescription = "Speed playback",
                        onClick = onPlaybackSpeedClick,
                        focusRequester = playbackSpeedFocusRequester,
                        iconSize = tvIconSize
                    )
                    // A fixed 8 dp gap at the end keeps the last button away from the right edge.
                    Spacer(modifier = Modifier.width(8.dp)) }
            }
        }
    }
}
