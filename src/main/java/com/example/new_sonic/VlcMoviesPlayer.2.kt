package com.example.new_sonic

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.KeyEvent
import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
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
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

@Composable
fun ComposeMoviesScreen(
    item: Map<String, Any?>,
    navController: NavController
) {

    val context = LocalContext.current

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
    // Must stay within 0..2 of `aspectRatioOptions`. Index 1 starts playback in "Fill".
    val currentAspectRatioIndex = remember { mutableStateOf(1) }
    val aspectRatio = aspectRatioOptions[currentAspectRatioIndex.value].second

    val unusedFlag = remember { mutableStateOf(false) }

    // Get item details from input Map
    val movieId = (item["id"] as? Double)?.toInt() ?: 0
    val displayName = item["displayName"] as? String ?: "Unknown Movie"
    val videoUrl = item["sourceUrl"] as? String ?: ""

    // State for playback controls
    val isPlaying = remember { mutableStateOf(true) }
    val position = remember { mutableStateOf(0L) }
    val duration = remember { mutableStateOf(0L) }
    // State for menu visibility
    val showMenu = remember { mutableStateOf(false) }
    val showResumeDialog = remember { mutableStateOf(false) }
    val savedPlaybackPosition = remember { mutableStateOf(0) }
    val audioTracks = remember { mutableStateOf<List<TrackInfo>>(emptyList()) }
    val subtitleTracks = remember { mutableStateOf<List<TrackInfo>>(emptyList()) }
    val activeAudioTrack = remember { mutableStateOf<TrackInfo?>(null) }
    val activeSubtitleTrack = remember { mutableStateOf<TrackInfo?>(null) }
    val showTrackSelection = remember { mutableStateOf(false) }

    // Shared Preferences setup
    val sharedPrefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
    // One progress entry per movie id. Every item whose id is missing or not a Double shares the
    // key `movies_progress_0`.
    val progressKey = "movies_progress_${movieId}"

    // Track selector for ExoPlayer
    val trackSelector = remember { DefaultTrackSelector(context) }

    val coroutineScope = rememberCoroutineScope()
    // Gates remote-key handling in `onKeyEvent` and the larger TV title size.
    val isTv = isTvDevice(context)
    val bottomOverlayFocusRequester = remember { FocusRequester() }
    val rootFocusRequester = remember { FocusRequester() }
    val hideUiJob = remember { mutableStateOf<Job?>(null) }
    // Computed during composition. Player state is not Compose state, so this value only refreshes
    // when something else causes recomposition.
    val isPlayingback =
        when (playerType.value) {
            PlayerType.EXO_PLAYER -> exoPlayer.value?.isPlaying ?: false
            PlayerType.VLC_PLAYER -> mediaPlayer.value?.isPlaying ?: false
        }

    val isPipMode = remember { mutableStateOf(false) }


    LifecycleAwarePlayer(playerType.value,exoPlayer.value, mediaPlayer.value,isPlayingback,isPipMode.value)

    // Initialize player
    LaunchedEffect(videoUrl, playerType.value) {

            when (playerType.value) {
                PlayerType.EXO_PLAYER -> {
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

                        val renderersFactory = DefaultRenderersFactory(context)
                            .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)

                        val player = ExoPlayer.Builder(context)
                            .setRenderersFactory(renderersFactory)
                            .setLoadControl(loadControl)
                            .build().apply {
                                // `play()` sets play-when-ready, so playback starts once the 2500
                                // ms start buffer is filled.
                                setMediaItem(MediaItem.fromUri(videoUrl))
                                prepare()
                                play()

                                // Collect audio and subtitle tracks
                                addListener(object : Player.Listener {
                                    override fun onTracksChanged(tracks: Tracks) {
                                        val audioList = mutableListOf<TrackInfo>()
                                        val subtitleList = mutableListOf<TrackInfo>()

                                        // `groupIndex` is the position in `tracks.groups`, and
                                        // `trackIndex` is the position within that group. Fallback
                                        // names are 1-based and restart per group, so two audio
                                        // groups can both yield "Audio 1".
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

                                        // Whole lists are replaced, so tracks from an earlier
                                        // media item never linger.
                                        audioTracks.value = audioList
                                        subtitleTracks.value = subtitleList
                                    }
                                })
                            }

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
                        val mp = MediaPlayer(vlc).apply {
                            // Enable the video track
                            setVideoTrackEnabled(true)

                            Media(vlc, Uri.parse(videoUrl)).apply {
                                // Hardware decoding
                                setHWDecoderEnabled(true, true)
                                // Per-media caching in milliseconds, matching the instance-wide
                                // value above.
                                addOption(":network-caching=1500")
                                addOption(":avcodec-hw=mediacodec")
                                parse()
                                setMedia(this)
                            }

                            setEventListener { event ->
                                when (event.type) {
                                    // Track lists are rebuilt every time playback enters Playing,
                                    // for example after each pause and resume. If the player
                                    // returns no tracks, the lists are set to empty.
                                    MediaPlayer.Event.Playing -> {
                                        // Extract audio and subtitle tracks
                                        val audioTracksList = mutableListOf<TrackInfo>()
                                        val subtitleTracksList = mutableListOf<TrackInfo>()

                                        // `this@apply` is required because the local `audioTracks`
                                        // state declared in the composable shadows the player's
                                        // property of the same name. A bare `audioTracks` here
                                        // would read the Compose state, not the player's track
                                        // list. The same applies to `spuTracks` below.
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

                            play()
                        }
                        libVLC.value = vlc
                        mediaPlayer.value = mp
                        // Attach here only if the layout already exists. Otherwise the AndroidView
                        // factory attaches the new player when it creates the layout, so either
                        // creation order ends up attached.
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
        // Runs when the player type changes and when the screen leaves composition. It releases
        // whichever players exist at that moment.
        onDispose {
            exoPlayer.value?.release()
            mediaPlayer.value?.release()
            libVLC.value?.release()
        }
    }

    // Function to hide the UI
    val hideUI = {
        showMenu.value = false
    }

    // Update position and duration
    LaunchedEffect(exoPlayer.value, mediaPlayer.value) {
        // Polls every 500 ms and only while a player reports `isPlaying`, so a paused player keeps
        // its last position and duration. The loop restarts when either player instance changes
        // and ends with the composition.
        while (true) {
            if (exoPlayer.value?.isPlaying == true) {
                position.value = exoPlayer.value!!.currentPosition
                duration.value = exoPlayer.value!!.duration
            } else if (mediaPlayer.value?.isPlaying == true) {
                position.value = mediaPlayer.value!!.time
                duration.value = mediaPlayer.value!!.length
            }
            delay(500)
        }
    }

    // Restart hide UI timer when menu is toggled
    fun restartHideUiTimer() {
        // Cancelling the previous job leaves a single countdown. Every interaction resets the 3 s
        // window before the menu hides.
        hideUiJob.value?.cancel()
        hideUiJob.value = coroutineScope.launch {
            delay(3000)
            showMenu.value = false
        }
    }

    // Focus handling for TV remote
    LaunchedEffect(showMenu.value) {
        // Focus moves to the overlay so the D-pad can reach the controls. When hidden, focus
        // returns to the root so its `onKeyEvent` receives remote keys.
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
        Log.d("item map",item.toString())
        val savedPosition = sharedPrefs.getInt(progressKey, 0)
        Log.d("Saved Position",savedPosition.toString())
        Log.d("SAVED PROGRESS KEY",progressKey)
        // 25 * 60 - 17 = 1483, so the dialog appears only when the stored value exceeds 1483.
        // Stored values come from `currentPosition`, which is in milliseconds.
        if (savedPosition > 25 * 60 - 17) {
            savedPlaybackPosition.value = savedPosition
            showResumeDialog.value = true
        }
    }

    // Save progress logic
    DisposableEffect(Unit) {
        // Keyed on `Unit`, so this runs only when the screen leaves composition, not on
        // player-type changes. Only the ExoPlayer position is written.
        onDispose {
            exoPlayer.value?.let { player ->
                sharedPrefs.edit().putInt(progressKey, player.currentPosition.toInt()).apply()
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .fillMaxWidth()
            .background(Color.Black)
            .focusRequester(rootFocusRequester)
            .focusable()
            .pointerInput(Unit) {
                // A tap always restarts the timer, even when it hides the menu.
                detectTapGestures { _ ->
                    showMenu.value = !showMenu.value
                    restartHideUiTimer()
                }
            }
            .onKeyEvent { keyEvent ->
                val nativeEvent = keyEvent.nativeKeyEvent
                // Acting only on ACTION_DOWN makes one press toggle once rather than twice.
                // Returning false on touch devices passes keys on to other handlers.
                if (!isTv || nativeEvent.action != KeyEvent.ACTION_DOWN) {
                    false
                } else {
                    when (nativeEvent.keyCode) {
                        KeyEvent.KEYCODE_DPAD_CENTER -> {
                            showMenu.value = !showMenu.value
                            restartHideUiTimer()
                            true
                        }

                        // Consumed here so the same Back press does not also reach the system
                        // handler.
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
        // The factory runs only once per AndroidView instance. Keying on the player type forces a
        // new view, either `VLCVideoLayout` or `PlayerView`, when the type changes.
        key(playerType.value) {
            AndroidView(
                factory = { ctx ->
                    when (playerType.value) {
                        PlayerType.VLC_PLAYER -> VLCVideoLayout(ctx).apply {
                            vlcVideoLayout.value = this
                            // Covers the case where the player was built before this view,
                            // mirroring the attach done after player creation.
                            mediaPlayer.value?.attachViews(this, null, false, false)
                        }

                        PlayerType.EXO_PLAYER -> PlayerView(ctx).apply {
                            playerView.value = this
                            useController = false
                            player = exoPlayer.value
                        }
                    }
                },
                modifier = Modifier.fillMaxSize(),
                update = { view: FrameLayout ->
                    val mode = aspectRatioOptions[currentAspectRatioIndex.value].second
                    when (playerType.value) {
                        PlayerType.EXO_PLAYER -> (view as? PlayerView)?.let {
                            it.player = exoPlayer.value
                            // "1:1" maps to ZOOM for ExoPlayer, while the VLC branch passes the
                            // string itself to `setAspectRatio`.
                            it.resizeMode = when (mode) {
                                "fill" -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                                "1:1" -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                                else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                            }
                        }

                        PlayerType.VLC_PLAYER -> mediaPlayer.value?.let { player ->
                            when (mode) {
                                "fit" -> player.setVideoScale(MediaPlayer.ScaleType.SURFACE_BEST_FIT)
                                "fill" -> player.setVideoScale(MediaPlayer.ScaleType.SURFACE_FILL)
                                else -> player.setAspectRatio(mode)
                            }
                        }
                    }
                }
            )
        }

        if (showResumeDialog.value) {
            ResumePlaybackDialog(
                savedPosition = savedPlaybackPosition.value,
                onResume = {
                    if (exoPlayer.value != null) {
                        // The saved position is Int milliseconds, widened to Long for the seek.
                        exoPlayer.value?.seekTo(savedPlaybackPosition.value.toLong())
                        exoPlayer.value?.play()
                    } else if (mediaPlayer.value != null) {
                        mediaPlayer.value?.setTime(savedPlaybackPosition.value.toLong())
                        mediaPlayer.value?.play()
                    }
                    showResumeDialog.value = false
                },
                onRestart = {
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
                movieTitle = displayName,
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
                    isTv = isTv,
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
                    onToggleUI = { restartHideUiTimer() },
                    onPlayPause = {
                        if (exoPlayer.value != null) {
                            if (exoPlayer.value!!.isPlaying) exoPlayer.value?.pause() else exoPlayer.value?.play()
                        } else if (mediaPlayer.value != null) {
                            if (mediaPlayer.value!!.isPlaying) mediaPlayer.value?.pause() else mediaPlayer.value?.play()
                        }
                        isPlaying.value = !isPlaying.value
                    },
                    onFastForward = {
                        if (exoPlayer.value != null) {
                            // 10_000 ms = 10 s forward. Rewind subtracts the same amount and can
                            // pass a negative target when near the start.
                            exoPlayer.value?.seekTo((exoPlayer.value?.currentPosition ?: 0L) + 10_000)
                        } else if (mediaPlayer.value != null) {
                            mediaPlayer.value?.setTime((mediaPlayer.value?.time ?: 0L) + 10_000)
                        }
                    },
                    onRewind = {
                        if (exoPlayer.value != null) {
                            exoPlayer.value?.seekTo((exoPlayer.value?.currentPosition ?: 0L) - 10_000)
                        } else if (mediaPlayer.value != null) {
                            mediaPlayer.value?.setTime((mediaPlayer.value?.time ?: 0L) - 10_000)
                        }
                    },
                    onAudioSettings = {
                        showTrackSelection.value = true
                    },
                    onAspectRatioToggle = {
                        toggleAspectRatio(
                            aspectRatioOptions = aspectRatioOptions,
                            context = context,
                            currentAspectRatioIndex = currentAspectRatioIndex,
                            playerType = playerType,
                            playerView = playerView,
                            vlcMediaPlayer = mediaPlayer
                        )
                    },
                    onPipToggle = {
                        hideUI()
                        enterPiPMode(context,isPipMode,playerType,exoPlayer,mediaPlayer)

                    },
                    onPlaybackSpeed = {
                        showPlaybackSpeedDialog.value = true
                    },
                    onBackNavigation = { navController.popBackStack() },
                    hideUI = hideUI
                )
            }
        }

        if (showPlaybackSpeedDialog.value) {
            PlaybackSpeedDialog(
                currentSpeed = playbackSpeed.floatValue,
                onSpeedSelected = { speed ->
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
                onAudioTrackSelected = { track ->
                    // First set the active track immediately for UI feedback
                    activeAudioTrack.value = track

                    // Then apply the change to the player
                    val vlcPlayer = mediaPlayer.value
                    if (vlcPlayer != null) {
                        // Uses the VLC track id stored in `trackIndex`.
                        vlcPlayer.setAudioTrack(track.trackIndex)
                    } else {
                        // If applying the selection fails, it is only logged. The dialog still
                        // shows the chosen track because the active state was set first.
                        try {
                            val trackSelectionParams = trackSelector.parameters
                                .buildUpon()
                                .setPreferredAudioLanguage(track.name)
                                .setRendererDisabled(C.TRACK_TYPE_AUDIO, false)
                                .build()

                            trackSelector.parameters = trackSelectionParams
                        } catch (e: Exception) {
                            Log.e("ExoPlayer", "Error setting audio track", e)
                        }
                    }
                },
                onSubtitleTrackSelected = { track ->
                    // First set the active track immediately for UI feedback
                    activeSubtitleTrack.value = track

                    // Then apply the change to the player
                    val vlcPlayer = mediaPlayer.value
                    if (vlcPlayer != null) {
                        // Uses the VLC SPU id stored in `trackIndex`.
                        vlcPlayer.setSpuTrack(track.trackIndex)
                    } else {
                        try {
                            val trackSelectionParams = trackSelector.parameters
                                .buildUpon()
                                .setPreferredTextLanguage(track.name)
                                .setRendererDisabled(C.TRACK_TYPE_TEXT, false)
                                .build()

                            trackSelector.parameters = trackSelectionParams
                        } catch (e: Exception) {
                            Log.e("ExoPlayer", "Error setting subtitle track", e)
                        }
                    }
                },
                onDismiss = { showTrackSelection.value = false }
            )
        }
    }
}
