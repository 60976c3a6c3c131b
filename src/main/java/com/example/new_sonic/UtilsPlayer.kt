/*
 * Provides shared player helpers: Compose overlays and dialogs for a title banner, a resume
 * prompt, a player switch, playback speed and track selection, plus device checks that guess
 * whether the app runs on a TV and read an Android ID or a hardware MAC address. The dialogs hold
 * no playback state. Each receives the current value and reports a choice through callbacks. On
 * TV, the speed and track dialogs move focus to their first row through a remembered
 * FocusRequester once that row is composed. formatTime turns millisecond positions into clock text
 * for the resume prompt. getMacAddress reads sysfs and vendor files, while getTvBoxMacAddress
 * reads system properties through reflection.
 */
package com.example.new_sonic

import android.app.UiModeManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import java.io.File
import java.util.Locale

/**
 * Draws the title in white on a banner that takes 90% of the width left by the caller's modifier.
 * fontSize lets callers shrink or grow the title from 19sp.
 */
@Composable
fun MovieTitle(
    displayName: String,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 19.sp // Default font size
) {
    // A verticalGradient with no start or end spans the full height of the drawn area and spreads
    // the six stops evenly. Alpha therefore falls through 0.95, 0.85, 0.7, 0.5, 0.3 and 0 from the
    // top of the banner to its bottom.
    val gradientBrush = Brush.verticalGradient(
        colors = listOf(
            Color.Black.copy(alpha = 0.95f),
            Color.Black.copy(alpha = 0.85f),
            Color.Black.copy(alpha = 0.7f),
            Color.Black.copy(alpha = 0.5f),
            Color.Black.copy(alpha = 0.3f),
            Color.Transparent
        )
    )

    // The caller's modifier comes first, so its size or offset applies before the 90% width, the
    // background and the padding. The background is painted before the padding, so it also covers
    // the 12dp and 8dp insets.
    Box(
        modifier = modifier
            .fillMaxWidth(0.9f)
            .background(gradientBrush)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // align(Center) overrides the box's TopStart alignment for this child, so the title is
        // centered. The white shadow sits 2px below the text with an 8px blur, which gives a soft
        // glow rather than a dark drop shadow.
        Text(
            text = displayName,
            modifier = Modifier.align(Alignment.Center),
            color = Color.White,
            fontSize = fontSize,
            fontWeight = FontWeight.Black,
            letterSpacing = 1.5.sp,
            textAlign = TextAlign.Center,
            style = TextStyle(
                shadow = Shadow(
                    color = Color.White.copy(alpha = 0.4f),
                    offset = Offset(0f, 2f),
                    blurRadius = 8f
                )
            )
        )
    }
}
/**
 * Returns true when any one signal says TV: the leanback or television feature, television UI
 * mode, the HDMI-CEC feature, a build property, or a name match. Every signal is computed and
 * logged under the TV_DETECTION tag before they are combined, so the log shows which ones fired.
 */
fun isTvDevice(context: Context): Boolean {
    // Method 1: Check TV feature flag
    val hasLeanback = context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)

    // Method 2: Check UI mode
    val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
    val isTvMode = uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION

    // Method 3: Enhanced device detection for various TV box brands/models
    val model = Build.MODEL.lowercase(Locale.getDefault())
    val manufacturer = Build.MANUFACTURER.lowercase(Locale.getDefault())
    val product = Build.PRODUCT.lowercase(Locale.getDefault())

    // Enhanced detection with brand and device info
    val device = Build.DEVICE.lowercase(Locale.getDefault())
    val brand = Build.BRAND.lowercase(Locale.getDefault())

    // Common TV brand manufacturers
    val tvManufacturers = setOf(
        "droidlogic", "amlogic", "rockchip", "hardkernel", "minix", "wetek",
        "zidoo", "beelink", "ugoos", "x96", "hk1", "h96", "tanix", "mecool",
        "sunvell", "vontar", "transpeed", "nvidia", "lg", "philips", "sharp",
        "tcl", "hisense", "panasonic", "toshiba", "skyworth", "samsat", "vogue"
    )

    // Common TV-related model keywords
    val tvModelKeywords = setOf(
        "androidtv", "google tv", "bravia", "aquos", "smart tv", "netcast",
        "webos", "tizen", "smarttv", "tv", "mi box", "shield", "x96", "mxq",
        "mecool", "h96", "h96max", "hk1", "tanix", "tx", "tx3", "tx6", "tx9",
        "x88", "x92", "x99", "vogue", "one", "samsat"
    )

    // Matching is by substring, not by whole word. A model such as "x96 max" matches "x96", and a
    // product "tx6s" matches both "tx" and "tx6". Manufacturer is tested only against
    // tvManufacturers, while model, product, device and brand are tested against tvModelKeywords.
    val isKnownTV = tvManufacturers.any { manufacturer.contains(it) } ||
            tvModelKeywords.any { model.contains(it) } ||
            tvModelKeywords.any { product.contains(it) } ||
            tvModelKeywords.any { device.contains(it) } ||
            tvModelKeywords.any { brand.contains(it) }

    // Method 4: Check for TV-specific features
    val hasTVInputFeatures = context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION) ||
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)

    // Method 6: Check for HDMI-related features
    val hasHDMI = context.packageManager.hasSystemFeature(PackageManager.FEATURE_HDMI_CEC)


    // Method 7: Check system properties for TV indicators
    val isTVBuild = try {
        // android.os.SystemProperties is not in the public SDK, so it is reached by reflection.
        // Any lookup or invoke failure falls to the catch and counts as not a TV build.
        val systemProperties = Class.forName("android.os.SystemProperties")
        val get = systemProperties.getMethod("get", String::class.java)
        // get is static, so the receiver passed to invoke is ignored. as? turns a non-String
        // result into null instead of throwing.
        val tvProp = get.invoke(systemProperties, "ro.platform.has.tvvout") as? String
        // A TV build is marked either by the tvvout property being exactly "true" or by the build
        // characteristics string containing "tv". A null result from either call counts as false.
        tvProp == "true" || get.invoke(
            systemProperties,
            "ro.build.characteristics"
        )?.let { characteristics ->
            (characteristics as? String)?.contains("tv") ?: false
        } ?: false
    } catch (_: Exception) {
        false
    }

    // Combine all detection methods
    Log.i("TV_DETECTION", "Results - Leanback: $hasLeanback, TV Mode: $isTvMode")
    Log.i("TV_DETECTION", "Model: $model, Manufacturer: $manufacturer")
    Log.i("TV_DETECTION", "Product: $product, Device: $device, Brand: $brand")
    Log.i("TV_DETECTION", "Known TV: $isKnownTV, HDMI: $hasHDMI, TV Build: $isTVBuild")
    Log.i("TV_DETECTION", "TV Input Features: $hasTVInputFeatures")

    return hasLeanback || isTvMode || isKnownTV || hasTVInputFeatures || hasHDMI || isTVBuild
}

/**
 * Reads the secure ANDROID_ID setting on every call, with no caching. The return type is nullable
 * because Settings.Secure.getString may return null.
 */
fun getAndroidId(context: Context): String? {
    return android.provider.Settings.Secure.getString(
        context.contentResolver,
        android.provider.Settings.Secure.ANDROID_ID
    )
}

/**
 * Only uppercase hex is accepted, which is why trySystemFilesMac uppercases the text before
 * matching. Each of the first five pairs may end in ':' or '-' independently, so
 * "AA:BB-CC:DD:EE:FF" also matches.
 */
private val MAC_REGEX = """^([0-9A-F]{2}[:-]){5}([0-9A-F]{2})$""".toRegex()

/**
 * Returns null in two cases: when no file gives a well-formed address, and when the address found
 * is one of the two values listed in isDefaultMac.
 */
fun getMacAddress(): String? {
    // Read the hardware MAC address from system files, ignoring placeholder values
    val mac = trySystemFilesMac()
    return if (isDefaultMac(mac)) null else mac
}


/**
 * Null counts as a placeholder, so getMacAddress maps both "nothing found" and a placeholder value
 * to null with one check. ignoreCase matters only for lowercase input, since trySystemFilesMac
 * already uppercases.
 */
private fun isDefaultMac(mac: String?): Boolean {
    return mac == null ||
            mac.equals("02:00:00:00:00:00", ignoreCase = true) ||
            mac.equals("00:00:00:00:00:00", ignoreCase = true)
}


/**
 * Checks the paths in list order and returns the first whose trimmed, uppercased text matches
 * MAC_REGEX, so a valid eth0 address wins over wlan0 and br0. A missing file or non-matching
 * content moves on silently, and a read error is logged before moving on. Returns null only when
 * every path fails.
 */
private fun trySystemFilesMac(): String? {
    val filesToCheck = listOf(
        "/sys/class/net/eth0/address",     // Ethernet
        "/sys/class/net/wlan0/address",    // WiFi
        "/sys/class/net/br0/address",      // Bridge interface
        "/factory/wifi.nv",
        "/persist/wlan_mac.bin"
    )

    for (filePath in filesToCheck) {
        try {
            val file = File(filePath)
            if (file.exists()) {
                // trim drops the trailing newline of sysfs address files. For example,
                // "aa:bb:cc:dd:ee:ff\n" becomes "AA:BB:CC:DD:EE:FF" and matches.
                val mac = file.readText().trim().uppercase()
                if (mac.matches(MAC_REGEX)) {
                    return mac
                }
            }
        } catch (e: Exception) {
            // The catch is per path, so a read error on one file does not stop the remaining paths
            // from being tried.
            Log.e("MAC", "Error reading $filePath", e)
        }
    }
    return null
}


/**
 * Returns the first listed property whose value is non-empty and not "02:00:00:00:00:00". The
 * value is not checked against MAC_REGEX or uppercased, so the property's text is returned as is,
 * and that includes ro.serialno's value if the loop reaches it. The placeholder comparison is
 * exact and case-sensitive.
 */
fun getTvBoxMacAddress(): String? {
    // Check common TV box system properties
    val props = listOf(
        "ro.eth.mac",
        "ro.ethernet.mac",
        "ro.wifi.mac",
        "ro.boot.mac",
        "ro.boot.wifimacaddr",
        "ro.boot.ethmacaddr",
        "ro.serialno",
        "ril.wifi_mac",
        "sys.wifi.mac",
        "net.eth0.mac"
    )

    for (prop in props) {
        try {
            val value = getSystemProperty(prop)
            if (!value.isNullOrEmpty() && value != "02:00:00:00:00:00") {
                return value
            }
        } catch (_: Exception) {
            // Continue to next property
        }
    }
    return null
}

/**
 * Calls the static SystemProperties.get(String) through reflection and returns the result as a
 * String. Any reflection failure, such as the class or method being unavailable, yields null
 * instead of throwing.
 */
private fun getSystemProperty(key: String): String? {
    return try {
        val systemProperties = Class.forName("android.os.SystemProperties")
        val method = systemProperties.getMethod("get", String::class.java)
        method.invoke(systemProperties, key) as? String
    } catch (_: Exception) {
        null
    }
}

/**
 * Asks whether to continue from savedPosition, which is treated as milliseconds because it goes
 * straight to formatTime; for example, 90000 shows "01:30". Because dismiss requests are ignored,
 * the dialog stays shown until the caller stops composing it.
 */
@Composable
fun ResumePlaybackDialog(
    savedPosition: Int,
    onResume: () -> Unit,
    onStartFromBeginning: () -> Unit
) {
    AlertDialog(
        onDismissRequest = { /* Disabled - require user choice */ },
        title = { Text("Resume Playback") },
        text = {
            Text(
                "Would you like to resume from ${formatTime(savedPosition.toLong())}?"
            )
        },
        confirmButton = {
            TextButton(onClick = onResume) {
                Text("Resume")
            }
        },
        dismissButton = {
            TextButton(onClick = onStartFromBeginning) {
                Text("Start from Beginning")
            }
        }
    )
}

/**
 * Wraps PlayerSwitchDialogContent in a rounded Surface with 8dp tonal elevation inside a Dialog.
 * The same onDismiss serves both the dialog's dismiss request and the content's own onDismiss. The
 * caller's modifier is applied before the full width and the 16dp padding.
 */
@Composable
fun PlayerSwitchDialog(
    currentPlayerType: PlayerType,
    onPlayerSelected: (PlayerType) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = modifier
                .fillMaxWidth()
                .padding(16.dp),
            shape = RoundedCornerShape(12.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 8.dp
        ) {
            PlayerSwitchDialogContent(
                onPlayerSelected = onPlayerSelected,
                currentPlayerType = currentPlayerType,
                onDismiss = onDismiss
            )
        }
    }
}

/**
 * Lists five fixed speeds, fastest first. Choosing a row by touch or by key calls onSpeedChange
 * with that speed and then onDismiss. On TV every row becomes focusable and turns blue while it
 * holds focus.
 */
@Composable
fun PlaybackSpeedDialog(
    currentSpeed: Float,
    onSpeedChange: (Float) -> Unit,
    onDismiss: () -> Unit,
    isTv: Boolean
) {
    // Remembered at the dialog's call site, so it survives recomposition and is the same instance
    // the LaunchedEffect uses to focus the 1.5x row.
    val focusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current

    val speeds = listOf(1.5f, 1.25f, 1.0f, 0.75f, 0.5f)

    Dialog(onDismissRequest = onDismiss) {
        Box(
            modifier = Modifier
                .width(250.dp)
                .background(
                    Color.Black.copy(alpha = 0.8f),
                    RoundedCornerShape(8.dp)
                )
                .padding(16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // isFocused is remembered by position inside the loop. The speed list never
                // changes, so each row keeps its own flag across recompositions.
                speeds.forEachIndexed { index, speed ->
                    val isFocused = remember { mutableStateOf(false) }

                    val modifier = if (isTv) {
                        // Only the first row keeps a remembered requester for the initial focus
                        // request; the others get a fresh, unused one on each recomposition.
                        // onFocusChanged sits before focusable so that it sees that node's focus
                        // changes.
                        // The focusable holds the focus ahead of the clickable, so the remote's
                        // center or enter chooses the speed here.
                        Modifier
                            .focusRequester(if (index == 0) focusRequester else FocusRequester())
                            .onFocusChanged { isFocused.value = it.isFocused }
                            .onKeyEvent { onSelectKey(it) { onSpeedChange(speed); onDismiss() } }
                            .focusable()
                    } else {
                        Modifier
                    }

                    // The background comes after clickable and before padding, so the focus
                    // highlight fills the whole row, including its 8dp inset.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .then(modifier)
                            .clickable {
                                // The speed is reported before dismissing, so the caller receives
                                // the choice while the dialog is still shown.
                                onSpeedChange(speed)
                                onDismiss()
                            }
                            .background(
                                when {
                                    isTv && isFocused.value -> Color(0xFF1E88E5)
                                    else -> Color.Transparent
                                }
                            )
                            .padding(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Uses exact Float equality: a currentSpeed of 1.0f marks the 1.0x row,
                        // while a value outside the list, such as 2.0f, marks no row.
                        val isSelected = speed == currentSpeed
                        if (isSelected) {
                            Icon(
                                painter = painterResource(id = R.drawable.play),
                                contentDescription = "Selected",
                                modifier = Modifier.size(24.dp),
                                tint = Color(0xFFFFA500) // Orange tint for the selected speed
                            )
                        } else {
                            // The 24dp spacer matches the icon's size, so the labels stay aligned
                            // whether or not a row is selected.
                            Spacer(modifier = Modifier.size(24.dp))
                        }

                        Spacer(modifier = Modifier.width(8.dp))

                        Text(
                            text = "${speed}x",
                            color = Color.White,
                            fontSize = 18.sp,
                            fontWeight = if (speed == currentSpeed) FontWeight.Bold else FontWeight.Normal
                        )
                    }
                }
            }
        }
        if (isTv) {
            // requestFocus throws if its requester is not attached to a node: the first row gets
            // focusRequester only on TV, and only inside the dialog's own composition, so the
            // request runs there, once per time the dialog opens.
            LaunchedEffect(Unit) {
                focusRequester.requestFocus()
            }
        }
    }
}

/**
 * Shows audio and subtitle tracks side by side in two equal-weight columns. A row is active when
 * its TrackInfo equals the given active track by ==. Each row receives onSelectAudio or
 * onSelectSubtitle for its list.
 */
@Composable
fun TrackSelectionDialog(
    isTv: Boolean,
    audioTracks: List<TrackInfo>,
    subtitleTracks: List<TrackInfo>,
    activeAudioTrack: TrackInfo?,
    activeSubtitleTrack: TrackInfo?,
    onSelectAudio: (TrackInfo) -> Unit,
    onSelectSubtitle: (TrackInfo) -> Unit,
    onDismiss: () -> Unit
) {
    // Both requesters are remembered, so each first row keeps the same instance that the effect
    // below calls requestFocus on. Every other row gets a fresh requester on each composition.
    val firstAudioFocus = remember { FocusRequester() }
    val firstSubtitleFocus = remember { FocusRequester() }

    Dialog(onDismissRequest = onDismiss) {
        Box(
            modifier = Modifier
                .width(300.dp)
                .background(
                    Color.Black.copy(alpha = 0.8f),
                    RoundedCornerShape(8.dp)
                )
                .padding(16.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Row(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        "Audio Tracks",
                        color = Color.White,
                        fontSize = 18.sp,
                        modifier = Modifier.padding(bottom = 10.dp)
                    )
                    // The fixed 150dp height makes longer lists scroll. LazyColumn composes only
                    // the rows in view, and index 0 is in view when the dialog opens, so its
                    // requester is attached.
                    LazyColumn(modifier = Modifier.height(150.dp)) {
                        itemsIndexed(audioTracks) { index, track ->
                            TrackSelectionItem(
                                track = track,
                                isActive = track == activeAudioTrack,
                                isTv = isTv,
                                focusRequester = if (index == 0) firstAudioFocus else FocusRequester(),
                                onSelect = onSelectAudio
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.width(8.dp))

                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        "Subtitles",
                        color = Color.White,
                        fontSize = 18.sp,
                        modifier = Modifier.padding(bottom = 10.dp)
                    )
                    LazyColumn(modifier = Modifier.height(150.dp)) {
                        itemsIndexed(subtitleTracks) { index, track ->
                            TrackSelectionItem(
                                track = track,
                                isActive = track == activeSubtitleTrack,
                                isTv = isTv,
                                focusRequester = if (index == 0) firstSubtitleFocus else FocusRequester(),
                                onSelect = onSelectSubtitle
                            )
                        }
                    }
                }
            }
        }

        // Focus goes to the first audio row, or else the first subtitle row, and only to a list
        // that has items, because a requester belonging to an empty list is never attached and
        // requestFocus would throw. It runs in the dialog's own composition, where the rows are
        // attached, and reruns whenever either track list changes.
        LaunchedEffect(audioTracks, subtitleTracks) {
            // On non-TV devices the effect still launches whenever either list changes, but it
            // requests no focus.
            if (isTv) {
                when {
                    audioTracks.isNotEmpty() -> firstAudioFocus.requestFocus()
                    subtitleTracks.isNotEmpty() -> firstSubtitleFocus.requestFocus()
                }
            }
        }
    }
}

// Helper function to format duration
fun formatTime(milliseconds: Long): String {
    // Integer division truncates to whole units. For example, 3,725,000 ms gives 3725 s, so
    // seconds is 5, minutes is 62 % 60 = 2 and hours is 1.
    val seconds = (milliseconds / 1000) % 60
    val minutes = (milliseconds / (1000 * 60)) % 60
    val hours = (milliseconds / (1000 * 60 * 60))

    return when {
        // Hours appear only once a full hour has passed: 3,725,000 ms prints "01:02:05", while
        // 65,000 ms prints "01:05". Hours do not wrap, so 100 hours prints "100:00:00".
        // String.format uses the default locale.
        hours > 0 -> String.format("%02d:%02d:%02d", hours, minutes, seconds)
        else -> String.format("%02d:%02d", minutes, seconds)
    }
}

/**
 * Draws a white icon in a rounded box that is highlighted only when the caller passes isFocused as
 * true. The box does not observe its own focus, so the caller must track focus and recompose.
 * focusRequester attaches to this box's focusable node, which lets the caller move focus to it.
 */
@Composable
fun FocusableIconButton(
    isFocused: Boolean,
    icon: Int,
    contentDescription: String,
    onClick: () -> Unit,
    focusRequester: FocusRequester,
    iconSize: Dp = 32.dp // Icon size with default value
) {
    // The box is iconSize plus 8dp, for example 40dp with the 32dp default, leaving 4dp of
    // highlight around the icon on each side. clip comes before clickable, so the click indication
    // stays within the rounded shape. focusRequester precedes focusable so that it targets that
    // node.
    Box(
        modifier = Modifier
            .size(iconSize + 8.dp) // Make button slightly larger than icon
            .clip(RoundedCornerShape(8.dp))
            .background(
                if (isFocused) Color.White.copy(alpha = 0.3f) else Color.Transparent,
                RoundedCornerShape(8.dp)
            )
            .focusRequester(focusRequester)
            .focusable()
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Icon(
            painter = painterResource(id = icon),
            contentDescription = contentDescription,
            modifier = Modifier.size(iconSize),
            tint = Color.White
        )
    }
}
