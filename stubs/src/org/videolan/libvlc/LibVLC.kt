// Stand-in for libvlc (org.videolan.libvlc): the native VLC engine cannot load on the JVM, so
// LibVLC, Media and MediaPlayer only keep the state the app sets and reads, and MediaPlayer fires
// the matching events to its listener. Nothing is decoded or drawn.
package org.videolan.libvlc

import android.content.Context
import android.net.Uri
import org.videolan.libvlc.util.VLCVideoLayout

class LibVLC(val context: Context, val options: List<String> = emptyList()) {
    var isReleased = false
        private set

    fun release() { isReleased = true }
}

class Media(val libVLC: LibVLC, val uri: Uri) {
    val options = mutableListOf<String>()
    var hwDecoderEnabled = false
        private set

    fun setHWDecoderEnabled(enabled: Boolean, force: Boolean) { hwDecoderEnabled = enabled }
    fun addOption(option: String) { options += option }
    // Nothing to parse without the engine.
    fun parse() = true
    fun release() {}
}

class MediaPlayer(val libVLC: LibVLC) {
    enum class ScaleType { SURFACE_BEST_FIT, SURFACE_FIT_SCREEN, SURFACE_FILL, SURFACE_16_9, SURFACE_4_3, SURFACE_ORIGINAL }

    class Event(val type: Int) {
        companion object {
            const val Playing = 0x104
            const val Paused = 0x105
            const val Stopped = 0x106
            const val EndReached = 0x109
            const val EncounteredError = 0x10a
        }
    }

    fun interface EventListener { fun onEvent(event: Event) }

    class TrackDescription(@JvmField val id: Int, @JvmField val name: String?)

    inner class VLCVout { fun areViewsAttached() = layout != null }

    private var listener: EventListener? = null
    private var currentMedia: Media? = null
    private var layout: VLCVideoLayout? = null
    private var playing = false
    private var currentTime = 0L
    private var currentRate = 1f
    private var audioId = -1
    private var spuId = -1
    private var videoEnabled = false
    private var currentVideoScale = ScaleType.SURFACE_BEST_FIT

    val vlcVout = VLCVout()
    val media get() = currentMedia
    val isPlaying get() = playing
    val time get() = currentTime
    // -1 without media; 0 (unknown) otherwise, as nothing is decoded.
    val length get() = if (currentMedia == null) -1L else 0L
    val rate get() = currentRate
    val audioTrack get() = audioId
    val spuTrack get() = spuId
    val isVideoTrackEnabled get() = videoEnabled
    val videoScale get() = currentVideoScale
    // No decoded tracks: the engine would list them once the stream is open.
    val audioTracks: Array<TrackDescription>? get() = null
    val spuTracks: Array<TrackDescription>? get() = null
    var scale = 0f
    var aspectRatio: String? = null
        @JvmName("assignAspectRatio") set // so that setAspectRatio() below can be called too

    fun setAspectRatio(ratio: String?) { aspectRatio = ratio }
    fun setMedia(media: Media?) { currentMedia = media }
    fun setEventListener(listener: EventListener?) { this.listener = listener }
    fun setTime(time: Long) { currentTime = time.coerceAtLeast(0) }
    fun setRate(rate: Float) { currentRate = rate }
    fun setAudioTrack(id: Int): Boolean { audioId = id; return true }
    fun setSpuTrack(id: Int): Boolean { spuId = id; return true }
    fun setVideoTrackEnabled(enabled: Boolean) { videoEnabled = enabled }
    fun setVideoScale(type: ScaleType) { currentVideoScale = type }
    fun attachViews(layout: VLCVideoLayout, displayManager: Any?, subtitles: Boolean, textureView: Boolean) { this.layout = layout }
    fun detachViews() { layout = null }

    fun play() {
        if (currentMedia == null || playing) return
        playing = true
        listener?.onEvent(Event(Event.Playing))
    }

    fun pause() {
        if (!playing) return
        playing = false
        listener?.onEvent(Event(Event.Paused))
    }

    fun stop() {
        if (currentMedia == null) return
        playing = false
        currentTime = 0
        listener?.onEvent(Event(Event.Stopped))
    }

    fun release() {
        playing = false
        listener = null
        layout = null
        currentMedia = null
    }
}
