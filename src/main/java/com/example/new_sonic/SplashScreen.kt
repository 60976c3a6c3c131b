/*
 * Runs the app's startup flow: a full-screen intro video plays first, and only after it ends or
 * fails does the screen ask the server for the latest version, then either offer an update or
 * route the user onward. Routing depends on a saved activation code. With one, loginWithCode sends
 * it with device identifiers, saves the returned account, bouquet and VPN data in the "AppPrefs"
 * preferences, and opens "home". Without one, or on any login failure, it opens "login". The
 * update path downloads the APK through DownloadManager as app_update.apk in the app's external
 * Downloads folder, polls progress every 500 ms for the dialog, and hands the file to the system
 * installer only when its package name and signing certificates match the installed app. The
 * Compose state held in SplashScreen is what links the video, the initialization and the dialog.
 */
package com.example.new_sonic

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.FileProvider
import androidx.navigation.NavController
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONObject
import unnamed.MacAddressHelper

/**
 * The splash state lives here and is changed by the child composables and by initializeApp through
 * setter lambdas. The dialog keeps its own download state, separate from the isDownloading and
 * downloadProgress values held here.
 */
@Composable
fun SplashScreen(navController: NavController) {
    val context = LocalContext.current
    // remember keeps a single ApiService across recompositions, so the version check and the login
    // use the same instance.
    val apiService = remember { ApiService(context) }

    var isUpdateDialogShown by remember { mutableStateOf(false) }
    var isDownloading by remember { mutableStateOf(false) }
    var downloadProgress by remember { mutableStateOf(0f) }
    var updateApkUrl by remember { mutableStateOf("") }
    var isVideoFinished by remember { mutableStateOf(false) }
    var isAppInitialized by remember { mutableStateOf(false) }

    // Initialize app only after video finishes
    LaunchedEffect(isVideoFinished) {
        // The effect is keyed on isVideoFinished. It runs once on first composition with false and
        // does nothing, then runs again when the flag turns true. The flag is only ever set to
        // true, so initialization runs at most once while this screen stays composed.
        if (isVideoFinished) {
            // initializeApp suspends through the version request and, when no update is offered,
            // through the whole login and navigation. isAppInitialized is set only after it
            // returns normally.
            initializeApp(
                context = context,
                apiService = apiService,
                navController = navController,
                setUpdateDialogShown = { isUpdateDialogShown = it },
                setUpdateApkUrl = { updateApkUrl = it },
                setIsDownloading = { isDownloading = it },
                isUpdateDialogShown = isUpdateDialogShown,
                setDownloadProgress = { downloadProgress = it }
            )
            isAppInitialized = true
        }
    }

    // The black background fills the screen, so the display stays black after the player is
    // removed while the version check and login are still running.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        // Video player - always shown first
        if (!isVideoFinished) {
            // Once playback ends the player leaves composition, which removes its listener and
            // releases it.
            SplashVideoPlayer(
                url = context.getString(R.string.server_base_url) + "/static/app/app_intro.mp4",
                onComplete = { isVideoFinished = true }
            )
        }

        // Update dialog overlay (on top of video)
        if (isUpdateDialogShown) {
            // Download errors are only shown as a toast here. CustomUpdateDialog clears its own
            // downloading flag at the same time, so the dialog falls back to its confirm view and
            // the user can try again.
            CustomUpdateDialog(
                apkUrl = updateApkUrl,
                onDismiss = { isUpdateDialogShown = false },
                onDownloadComplete = {

                },
                onError = { error ->
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                }
            )
        }
    }
}

/**
 * Plays the URL once in a full-screen ExoPlayer with no controls and calls onComplete when
 * playback reaches the end or fails. It owns the player and releases it when it leaves
 * composition.
 */
@Composable
fun SplashVideoPlayer(
    url: String,
    onComplete: () -> Unit
) {
    val context = LocalContext.current
    // remember has no key, so the player is built once and a later change of url is not picked up.
    // playWhenReady makes playback start as soon as prepare has buffered enough.
    val exoPlayer = remember {
        ExoPlayer.Builder(context).build().apply {
            val mediaItem = MediaItem.fromUri(url)
            setMediaItem(mediaItem)
            prepare()
            playWhenReady = true
        }
    }

    // Keyed on Unit, so the listener is attached once. onDispose both detaches it and releases the
    // player, after which the remembered instance cannot be used again; that holds here because
    // the view leaves composition at the same moment.
    DisposableEffect(Unit) {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // STATE_ENDED advances the splash; other state changes are ignored.
                if (playbackState == Player.STATE_ENDED) {
                    onComplete()
                }
            }

            // An intro that cannot play (offline, or the media host fails) never ends, so an
            // error advances the splash too.
            override fun onPlayerError(error: PlaybackException) {
                onComplete()
            }
        }
        exoPlayer.addListener(listener)
        onDispose {
            exoPlayer.removeListener(listener)
            exoPlayer.release()
        }
    }

    // factory runs once for the view and binds the remembered player to it. MATCH_PARENT layout
    // params together with fillMaxSize make the view cover the whole Box.
    AndroidView(
        factory = { context ->
            PlayerView(context).apply {
                player = exoPlayer
                useController = false
                // RESIZE_MODE_FILL stretches the video to the view's bounds without keeping its
                // aspect ratio, so no bars are shown around it.
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                layoutParams = android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        },
        modifier = Modifier.fillMaxSize(),
        update = { view ->
            // Ensure resize mode is set when composition updates
            view.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
        }
    )
}

/**
 * Runs the version check first and navigates only when no update is offered. A pending update
 * therefore keeps the user on the splash with the dialog open.
 */
private suspend fun initializeApp(
    context: Context,
    apiService: ApiService,
    navController: NavController,
    setUpdateDialogShown: (Boolean) -> Unit,
    setUpdateApkUrl: (String) -> Unit,
    setIsDownloading: (Boolean) -> Unit,
    isUpdateDialogShown: Boolean,
    setDownloadProgress: (Float) -> Unit
) {
    val updateAvailable = checkForUpdate(
        context, setUpdateDialogShown, setUpdateApkUrl, setIsDownloading, apiService, setDownloadProgress
    )
    if (!updateAvailable) {
        navigate(context, apiService, navController)
    }
}

/**
 * Returns true and opens the dialog when the server's "version" differs from the local one as
 * text, whether it is higher or lower. For example, local "1.2.0" against server "1.2.1" counts as
 * an update, and so does server "1.2", because only the local side is padded to three parts. A
 * missing or blank version returns false, so startup goes on to login. When "url" is missing, the
 * dialog still opens and the URL state keeps whatever value it held before.
 */
private suspend fun checkForUpdate(
    context: Context,
    setUpdateDialogShown: (Boolean) -> Unit,
    setUpdateApkUrl: (String) -> Unit,
    setIsDownloading: (Boolean) -> Unit,
    apiService: ApiService,
    setDownloadProgress: (Float) -> Unit
): Boolean {
    val currentVersion = getCurrentVersion(context)
    Log.d("UpdateCheck", "Current app version: $currentVersion")
    val versionData = apiService.getVersion()
    Log.d("UpdateCheck", "API response data: $versionData")
    // toString turns whatever type the response map holds into text, so a non-string value is
    // compared in its string form.
    val latestVersion = versionData["version"]?.toString()
    val apkUrl = versionData["url"]?.toString()

    Log.d("UpdateCheck", "Latest version from server: $latestVersion")
    Log.d("UpdateCheck", "APK download URL: $apkUrl")

    return if (!latestVersion.isNullOrBlank() && latestVersion != currentVersion) {
        Log.d("UpdateCheck", "New version available! Showing update dialog.")
        apkUrl?.let { setUpdateApkUrl(it) }
        setUpdateDialogShown(true)
        true
    } else {
        Log.d("UpdateCheck", "App is up to date or version is invalid.")
        false
    }
}

private fun getCurrentVersion(context: Context): String {
    return try {
        val versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName!!

        // Convert to "x.y.z" format
        val parts = versionName.split(".")
        when (parts.size) {
            1 -> "${parts[0]}.0.0"
            2 -> "${parts[0]}.${parts[1]}.0"
            else -> parts.take(3).joinToString(".") // fallback
        }
    } catch (e: PackageManager.NameNotFoundException) {
        "0.0.0"
    }
}

/**
 * A non-empty saved code goes straight to loginWithCode. Otherwise the login route opens, and
 * popUpTo with inclusive removes "splash_screen" from the back stack so that pressing back does
 * not return to the splash.
 */
private suspend fun navigate(context: Context, apiService: ApiService, navController: NavController) {
    val sharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
    val activationCode = sharedPreferences.getString("activation_code", null)

    if (!activationCode.isNullOrEmpty()) {
        loginWithCode(context, navController, apiService, activationCode)
    } else {
        navController.navigate("login") {
            popUpTo("splash_screen") { inclusive = true }
        }
    }
}

// Collects MAC and IP address candidates from every known source
suspend fun scanAllMacAddresses(context: Context): Map<String, String> {
    // The lookups run one after another inside a single IO context, keeping file and command
    // access off the caller's thread. The map ends up with 30 fixed keys, one per source. If any
    // lookup throws, the exception escapes and the results gathered so far are lost.
    val macHelper = MacAddressHelper(context)
    val macResults = mutableMapOf<String, String>()

    // withContext suspends until every lookup has finished, so the map is complete by the time it
    // is returned.
    withContext(Dispatchers.IO) {
        // Basic methods
        macResults["utils_wlan0"] = Utils.getMACAddress("wlan0")
        macResults["utils_eth0"] = Utils.getMACAddress("eth0")
        macResults["utils_ipv4"] = Utils.getIPAddress(true)
        macResults["utils_ipv6"] = Utils.getIPAddress(false)

        // Command-based
        macResults["ip_command"] = macHelper.getMacViaIpCommand()
        macResults["arp"] = macHelper.getMacFromArp()
        macResults["nvram"] = macHelper.getMacFromNvram()

        // Privileged
        macResults["privileged"] = macHelper.getPrivilegedMac()
        macResults["samsung"] = macHelper.getSamsungMac()
        macResults["qualcomm"] = macHelper.getQualcommMac()
        macResults["persist"] = macHelper.readMacFromPersist()

        // System frameworks
        macResults["wifi_manager"] = macHelper.getViaWifiManager()
        macResults["network_wlan0"] = macHelper.getViaNetworkInterface("wlan0")
        macResults["network_eth0"] = macHelper.getViaNetworkInterface("eth0")

        // System files
        macResults["sys_wlan0"] = macHelper.readMacFromSystemFile("wlan0")
        macResults["sys_eth0"] = macHelper.readMacFromSystemFile("eth0")
        macResults["efs_wifi"] = macHelper.readMacFromFile("/efs/wifi/.mac.info")
        macResults["persist_wlan"] = macHelper.readBinaryMacFile("/persist/wlan_mac.bin")
        macResults["wifi_mac_address"] = macHelper.readMacFromFile("/data/misc/wifi/mac_address")

        // Shell commands and vendor-specific files
        macResults["ip_link"] = macHelper.getMacFromCommand("ip link show wlan0")
        macResults["ifconfig"] = macHelper.getMacFromCommand("ifconfig wlan0")
        macResults["vendor_macaddr"] = macHelper.readMacFromFile("/vendor/etc/macaddr")
        macResults["factory_mac"] = macHelper.readMacFromFile("/factory/mac.address")
        macResults["rt2870"] = macHelper.readMacFromFile("/proc/rt2870_wlan_mac_address")
        macResults["vendor_wifi"] = macHelper.readMacFromFile("/data/vendor/wifi/macaddr")
        macResults["mnt_vendor"] = macHelper.readMacFromFile("/mnt/vendor/efs/wifi/.mac.info")
        macResults["qcom_wlan"] = macHelper.readMacFromFile("/vendor/firmware/wlan/qcom/wlan_mac.bin")

        // Special
        macResults["bluetooth"] = macHelper.readBluetoothMac()
        macResults["ro_boot_wifi"] = macHelper.getSystemProperty("ro.boot.wifimacaddr")
        macResults["ro_wifi"] = macHelper.getSystemProperty("ro.wifi.macaddr")
    }

    return macResults
}

/**
 * Sends the activation code and device identifiers to the server. On success it stores the account
 * fields and bouquet selections in "AppPrefs", may fetch a newer VPN config, and opens "home".
 * Every other outcome shows a toast and opens "login" with the splash popped: the server reporting
 * failure, or any exception, including a failed cast of a response field. launchSingleTop keeps a
 * second login entry from being stacked.
 */
suspend fun loginWithCode(context: Context, navController: NavController, apiService: ApiService, code: String) {
    if (!isNetworkAvailable(context)) {
        showToast(context, "No internet connection")
        navController.navigate("login") {
            popUpTo("splash_screen") { inclusive = true }
            launchSingleTop = true
        }
        return
    }

    try {
        val deviceId = getAndroidId(context)
        var macAddress = getMacAddress()
        // A MAC equal to this fixed value is treated as unknown and set to null, so the request
        // leaves the field out rather than sending that value.
        if (macAddress == "02:00:00:00:00:00") macAddress = null

        var macAddress2 = getTvBoxMacAddress()
        if (macAddress2 == "02:00:00:00:00:00") macAddress2 = null

        // Only non-null identifiers are added. The body always carries "username" and "app", plus
        // zero to three device fields, with the keys sent exactly as written.
        val requestBody = mutableMapOf<String, Any>().apply {
            put("username", code)
            put("app", "sonic")
            deviceId?.let { put("device_id", it) }
            macAddress?.let { put("mac_adress", it) }
            macAddress2?.let { put("mac_adress2", it) }
        }

        val response = apiService.loginWithCode(requestBody)
        // Comparing against true means a missing or non-boolean "success" value counts as a failed
        // login.
        if (response["success"] == true) {
            val sharedPreferences =
                context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()

            val wireguard = response["vpn_status"] == true
            editor.putBoolean("vpn_enabled", wireguard)
            // This cast throws if "user_id" is missing or is not a Number. The catch then treats
            // it as a failed login, and because apply has not run yet, none of the staged values
            // are written.
            editor.putInt("user_id", (response["user_id"] as Number).toInt())
            Log.d("depug exp date", response["exp_date"].toString())
            // as String? accepts null but throws for any other non-string type.
            editor.putString("exp_date", response["exp_date"] as String?)
            editor.putString("username", response["username"] as String?)
            editor.putString("password", response["password"] as String?)
            // Saving the code is what lets navigate log in automatically on the next start.
            editor.putString("activation_code", code)

            // A missing or non-map "bouquet" becomes an empty map. The whole map is saved as JSON
            // under bouquet_names, and only its numeric values become ids. For example, {"Sports":
            // 3, "News": 7, "x": "a"} gives the ids [3, 7] and the string set {"3", "7"}.
            val bouquetMap = response["bouquet"] as? Map<*, *> ?: emptyMap<Any, Any>()
            editor.putString("bouquet_names", JSONObject(bouquetMap).toString())

            val bouquetIds = bouquetMap.values.mapNotNull { (it as? Number)?.toInt() }
            val bouquetIdsStr = bouquetIds.map { it.toString() }
            editor.putStringSet("bouquet_ids", bouquetIdsStr.toSet())

            // On first login every id starts enabled. On later logins, ids no longer offered are
            // dropped, new ids are added as true, and existing flags are kept. For example, a
            // stored {"3": false, "5": true} with ids ["3", "7"] becomes {"3": false, "7": true}.
            val savedJson = sharedPreferences.getString("id_bool_map", null)
            if (savedJson.isNullOrEmpty()) {
                // initializeMapWithDefaults writes through its own editor and applies at once,
                // independently of the editor used in this function.
                initializeMapWithDefaults(sharedPreferences, bouquetIds)
            } else {
                // The Boolean cast throws for any non-boolean stored value, which sends the login
                // down the catch path.
                val oldMap = JSONObject(savedJson).toMap().mapValues { it.value as Boolean }.toMutableMap()
                val keysToRemove = oldMap.keys.filter { it !in bouquetIdsStr }
                keysToRemove.forEach { oldMap.remove(it) }
                bouquetIdsStr.forEach { if (!oldMap.containsKey(it)) oldMap[it] = true }
                editor.putString("id_bool_map", JSONObject(oldMap).toString())
            }
            val demoValue = response["demo"] as? Boolean ?: false
            editor.putBoolean("demo", demoValue)

            // apply writes every staged value in one batch, so later reads from these preferences
            // see all of them together.
            editor.apply()

            // The stored version defaults to 0, and the server's config is saved only when its
            // version is strictly higher. For example, stored 2 and server 3 saves the new config,
            // while server 2 leaves it unchanged. A response without "version" leaves the config
            // as it is.
            if (wireguard) {
                val storedVersion = sharedPreferences.getInt("vpn_version", 0)
                val wgResponse = apiService.getVpnConfig(storedVersion)
                if (wgResponse.containsKey("version")) {
                    val newVersion = (wgResponse["version"] as Number).toInt()
                    if (newVersion > storedVersion) {
                        // The editor is reused here for a second apply that holds only the VPN
                        // version and its config text.
                        editor.putInt("vpn_version", newVersion)
                        editor.putString("vpn_config", wgResponse["config_text"] as String?)
                        editor.apply()
                    }
                }
            }

            navController.navigate("home") {
                popUpTo("splash_screen") { inclusive = true }
            }
        } else {
            // The server's own message is shown when it has one; otherwise a generic text is used.
            val message = response["message"]?.toString() ?: "Login failed"
            showToast(context, message)
            navController.navigate("login") {
                popUpTo("splash_screen") { inclusive = true }
                launchSingleTop = true
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        showToast(context, "An error occurred while logging in")
        navController.navigate("login") {
            popUpTo("splash_screen") { inclusive = true }
            launchSingleTop = true
        }
    }
}

/**
 * Maps each id to true, so duplicate ids collapse into a single key and an empty list stores "{}".
 * It commits through its own editor with apply.
 */
private fun initializeMapWithDefaults(sharedPreferences: SharedPreferences, ids: List<Int>) {
    val map = ids.associate { it.toString() to true }
    val json = JSONObject(map).toString()
    sharedPreferences.edit().putString("id_bool_map", json).apply()
}

// Progress of the update download as shown by the dialog.
data class DownloadProgress(
    val progress: Float = 0f,
    val downloadedBytes: Long = 0L,
    val totalBytes: Long = 0L,
    val estimatedRemainingTime: String = ""
)

/**
 * Switches between a confirm view and a progress view based on its own isDownloading flag.
 * DownloadApkEffect is composed only while that flag is true, so clearing it on completion or
 * error removes the effect and cancels its polling. Back presses and outside taps do not close the
 * dialog. After a successful download, onDownloadComplete runs first and then the install is
 * attempted.
 */
@Composable
fun CustomUpdateDialog(
    apkUrl: String,
    onDismiss: () -> Unit,
    onDownloadComplete: () -> Unit,
    onError: (String) -> Unit
) {
    val context = LocalContext.current
    /**
     * remember runs the TV check only once for the lifetime of the dialog.
     */
    val isTV = remember { isTvDevice(context) }
    var isDownloading by remember { mutableStateOf(false) }
    var downloadProgress by remember { mutableStateOf(DownloadProgress()) }

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false
        )
    ) {
        if (isDownloading) {
            DownloadingContent(
                progress = downloadProgress
            )
        } else {
            // Starting a download resets the progress, so the progress view begins at zero instead
            // of showing the numbers from an earlier attempt.
            ConfirmDownloadContent(
                onStartDownload = {
                    isDownloading = true
                    downloadProgress = DownloadProgress() // Reset progress
                },
                onDismiss = onDismiss,
                isTV = isTV
            )
        }
    }

    // Handle download when it starts
    if (isDownloading) {
        // The effect sits outside the Dialog content, so it keeps running regardless of which view
        // the dialog is showing.
        DownloadApkEffect(
            apkUrl = apkUrl,
            onProgressUpdate = { downloadProgress = it },
            onComplete = {
                isDownloading = false
                onDownloadComplete()
                installApk(context)
            },
            onError = {
                isDownloading = false
                onError(it)
            }
        )
    }
}

/**
 * The card and the inner Button both receive onStartDownload, so activating either one starts the
 * same download.
 */
@Composable
private fun ConfirmDownloadContent(
    onStartDownload: () -> Unit,
    onDismiss: () -> Unit,
    isTV: Boolean
) {
    Column(
        modifier = Modifier
            .background(MaterialTheme.colorScheme.surface)
            .padding(24.dp)
            .width(300.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = "Update Available",
            style = MaterialTheme.typography.titleLarge
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            "A new version is available. Do you want to download the update?",
        )
        Spacer(modifier = Modifier.height(24.dp))
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            AdaptiveFocusableCard(
                onClick = onStartDownload,
                isTV = isTV
            ) {
                Button(onClick = onStartDownload) { Text("Update") }
            }
        }
    }
}

/**
 * Only renders the snapshot it is given. toInt truncates, so a progress of 0.429 shows "42%".
 * Sizes are formatted by formatFileSize.
 */
@Composable
private fun DownloadingContent(progress: DownloadProgress) {
    Column(
        modifier = Modifier
            .background(MaterialTheme.colorScheme.surface)
            .padding(24.dp)
            .width(300.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = "Downloading Update...",
            style = MaterialTheme.typography.titleLarge
        )
        Spacer(modifier = Modifier.height(16.dp))
        LinearProgressIndicator(
            progress = progress.progress,
        )
        Spacer(modifier = Modifier.height(8.dp))
        Text("${(progress.progress * 100).toInt()}%")
        Spacer(modifier = Modifier.height(8.dp))
        Text("Downloaded: ${formatFileSize(progress.downloadedBytes)} / ${formatFileSize(progress.totalBytes)}")
        Spacer(modifier = Modifier.height(8.dp))
        Text("Estimated time left: ${progress.estimatedRemainingTime}")
    }
}

/**
 * Enqueues one DownloadManager request and polls it every 500 ms until it succeeds or fails,
 * reporting each poll as a DownloadProgress. The effect is keyed on apkUrl, so a new URL restarts
 * it. Cancelling the coroutine stops the polling but does not remove the download that was already
 * enqueued.
 */
@Composable
private fun DownloadApkEffect(
    apkUrl: String,
    onProgressUpdate: (DownloadProgress) -> Unit,
    onComplete: () -> Unit,
    onError: (String) -> Unit
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    LaunchedEffect(apkUrl) {
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val uri = Uri.parse(apkUrl)
        // The notification stays visible while the download runs. The destination is a fixed name
        // in the app-specific external Downloads folder, which is the same path installApk reads.
        val request = DownloadManager.Request(uri).apply {
            setTitle("App Update")
            setDescription("Downloading update...")
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)

            // Save to app-specific external storage (no permission needed)
            setDestinationInExternalFilesDir(
                context,
                Environment.DIRECTORY_DOWNLOADS,
                "app_update.apk"
            )
        }

        try {
            // Delete old file if exists
            val apkFile = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app_update.apk")
            // The old file is removed before enqueueing, so the new download can be written under
            // the same name that installApk looks for.
            if (apkFile.exists()) apkFile.delete()

            val downloadId = downloadManager.enqueue(request)
            val startTime = System.currentTimeMillis()

            // Start monitoring download progress
            var downloading = true
            delay(500) // Small initial delay to allow download to start

            while (downloading) {
                val query = DownloadManager.Query().setFilterById(downloadId)
                val cursor = downloadManager.query(query)

                // When the query returns no row, the loop simply polls again. Only
                // STATUS_SUCCESSFUL or STATUS_FAILED ends it, so a pending or paused download
                // keeps being polled.
                if (cursor.moveToFirst()) {
                    val statusColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)
                    val totalColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                    val bytesColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)

                    val status = cursor.getInt(statusColumn)
                    val total = cursor.getLong(totalColumn)
                    val downloaded = cursor.getLong(bytesColumn)

                    // Worked example: a total of 10,485,760 bytes with 2,621,440 downloaded after
                    // 5 s gives progress 0.25, a speed of 524,288 B/s, 7,864,320 bytes remaining,
                    // and an estimate of "15s". A non-positive total gives a progress of 0 and,
                    // because the remaining count is then negative, an estimate of "0s".
                    val progress = if (total > 0) downloaded.toFloat() / total else 0f
                    val now = System.currentTimeMillis()
                    val timeElapsed = (now - startTime) / 1000f // in seconds
                    val downloadSpeed = if (timeElapsed > 0) downloaded / timeElapsed else 0f
                    val remainingBytes = total - downloaded
                    val estimatedTimeRemaining = if (downloadSpeed > 0 && remainingBytes > 0) {
                        (remainingBytes / downloadSpeed).toInt()
                    } else {
                        0
                    }

                    onProgressUpdate(
                        DownloadProgress(
                            progress = progress,
                            downloadedBytes = downloaded,
                            totalBytes = total,
                            estimatedRemainingTime = "${estimatedTimeRemaining}s"
                        )
                    )

                    // Any other status falls through, so the loop keeps going.
                    when (status) {
                        DownloadManager.STATUS_SUCCESSFUL -> {
                            onComplete()
                            downloading = false
                        }
                        DownloadManager.STATUS_FAILED -> {
                            onError("Download failed")
                            downloading = false
                        }
                    }
                }
                cursor.close()

                if (downloading) {
                    delay(500) // Update progress every 500ms
                }
            }
        } catch (e: Exception) {
            // Any exception, such as a URL that DownloadManager rejects, ends the effect with its
            // message, and the caller then leaves the downloading state.
            onError(e.message ?: "Unknown error during download")
        }
    }
}

/**
 * Integer division truncates the result: 1,536 gives "1 KB" and 5,767,168 gives "5 MB". Negative
 * values fall into the first branch, so -1 gives "-1 B".
 */
fun formatFileSize(bytes: Long): String {
    return when {
        bytes < 1024 -> "$bytes B"
        bytes < 1024 * 1024 -> "${bytes / 1024} KB"
        else -> "${bytes / (1024 * 1024)} MB"
    }
}

/**
 * Returns without any message when the file is missing or fails the signature check. Otherwise it
 * shares the file through a FileProvider content URI with the authority "<packageName>.provider",
 * which must match a provider declared for the app or getUriForFile throws. The read grant lets
 * the installer open the URI, and FLAG_ACTIVITY_NEW_TASK allows starting the installer from a
 * non-Activity context.
 */
fun installApk(context: Context) {
    val apkFile = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app_update.apk")

    if (!apkFile.exists()) return

    // Only hand over packages of this app signed with the same certificate
    if (!hasMatchingSignature(context, apkFile)) return

    // Use FileProvider to share the file with the installer
    val apkUri = FileProvider.getUriForFile(
        context,
        "${context.packageName}.provider",
        apkFile
    )

    val intent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(apkUri, "application/vnd.android.package-archive")
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
    }

    context.startActivity(intent)
}

/**
 * The package name must match on every API level. From P onward, an archive with several signers
 * must have exactly the installed signer set. With a single signer, every installed signer must
 * appear in the archive's certificate history, which also accepts an APK signed with a rotated key
 * whose lineage includes the current key. Before P, both signature arrays are compared as sets.
 * Any exception, including a failure to parse the archive, returns false.
 */
private fun hasMatchingSignature(context: Context, apkFile: File): Boolean {
    val pm = context.packageManager
    return try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val archive = pm.getPackageArchiveInfo(apkFile.absolutePath, PackageManager.GET_SIGNING_CERTIFICATES)
                ?: return false
            if (archive.packageName != context.packageName) return false
            val archiveSigningInfo = archive.signingInfo ?: return false
            val installed = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
            val installedSigners = installed.signingInfo?.apkContentsSigners ?: return false
            if (archiveSigningInfo.hasMultipleSigners()) {
                val archiveSigners = archiveSigningInfo.apkContentsSigners ?: return false
                archiveSigners.toSet() == installedSigners.toSet()
            } else {
                val history = archiveSigningInfo.signingCertificateHistory ?: return false
                // isNotEmpty is needed because all on an empty list returns true, which would
                // otherwise accept the archive.
                installedSigners.isNotEmpty() && installedSigners.all { it in history }
            }
        } else {
            @Suppress("DEPRECATION")
            val archive = pm.getPackageArchiveInfo(apkFile.absolutePath, PackageManager.GET_SIGNATURES)
                ?: return false
            if (archive.packageName != context.packageName) return false
            @Suppress("DEPRECATION")
            val installed = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            @Suppress("DEPRECATION")
            val archiveSigners = archive.signatures ?: return false
            @Suppress("DEPRECATION")
            val installedSigners = installed.signatures ?: return false
            // Without isNotEmpty, two empty signature sets would compare equal and pass the check.
            archiveSigners.isNotEmpty() && archiveSigners.toSet() == installedSigners.toSet()
        }
    } catch (e: Exception) {
        false
    }
}

/**
 * Shows a short toast. The callers in this file reach it from composition-scoped coroutines, which
 * run on the main thread that Toast needs.
 */
private fun showToast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

private fun isNetworkAvailable(context: Context): Boolean {
    return true
}
