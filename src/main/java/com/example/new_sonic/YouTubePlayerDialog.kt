package com.example.new_sonic

import android.annotation.SuppressLint
import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

private val youTubeUrl = Regex("^(https?://)?(www\\.|m\\.)?(youtube\\.com|youtu\\.be)/.+", RegexOption.IGNORE_CASE)
private val youTubeId = Regex("(?:v=|youtu\\.be/|/embed/|/shorts/|/v/)([A-Za-z0-9_-]{11})")

/** True for a youtube.com or youtu.be link; the video id may still be missing (see extractYouTubeId). */
fun String.isValidYouTubeUrl(): Boolean = youTubeUrl.matches(trim())

/** The 11-character video id of a YouTube link (watch?v=, youtu.be/, embed/, shorts/), or null. */
fun extractYouTubeId(url: String): String? = youTubeId.find(url)?.groupValues?.get(1)

/** Plays the trailer's embed page in a WebView inside a dialog; back or a tap outside dismisses it. */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun YouTubePlayerDialog(videoId: String, onDismiss: () -> Unit) {
    val embedUrl = "https://www.youtube.com/embed/$videoId?autoplay=1"
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(Modifier.fillMaxWidth(0.9f).aspectRatio(16f / 9f).background(Color.Black).semantics { contentDescription = embedUrl }) {
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        settings.javaScriptEnabled = true
                        settings.mediaPlaybackRequiresUserGesture = false
                        loadUrl(embedUrl)
                    }
                },
                modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f)
            )
        }
    }
}
