/*
 * Shows the values a login saved in AppPrefs and the device's identifiers, with a back card and a
 * logout button. The button and the confirmation dialog share the showDialog state. Confirming
 * removes every key in LOGIN_KEYS, then replaces the whole back stack with login. The rows are
 * remembered with no keys, so prefs that change while the screen stays open are not shown.
 */
package com.example.new_sonic

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import org.json.JSONObject

// The AppPrefs keys a login writes (SplashScreen's loginWithCode) plus the activation code itself.
private val LOGIN_KEYS = listOf(
    "activation_code", "username", "password", "exp_date", "user_id", "bouquet_names", "bouquet_ids",
    "id_bool_map", "demo", "vpn_enabled", "vpn_version", "vpn_config"
)

/**
 * What the login saved and the device's identifiers, with back and a confirmed logout.
 */
@Composable
fun UserInfoScreen(navController: NavController) {
    val context = LocalContext.current
    // The device type is checked once and kept for the screen's lifetime.
    val isTV = remember { isTvDevice(context) }
    val prefs = remember { context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE) }
    val showDialog = remember { mutableStateOf(false) }
    // A key that is missing gives null, shown as "-". For example, bouquet_names
    // {"Main":1,"Extra":2} shows as "Bouquets: Main, Extra".
    val rows = remember {
        listOf(
            "Username" to prefs.getString("username", null),
            "Expiry date" to prefs.getString("exp_date", null),
            // bouquet_names is {"<name>": <id>}; the names are shown.
            "Bouquets" to prefs.getString("bouquet_names", null)?.let { JSONObject(it).keys().asSequence().joinToString(", ") },
            "Device ID" to getAndroidId(context),
            "MAC address" to getMacAddress()
        )
    }

    // verticalScroll lets the rows scroll when they are taller than the screen.
    Column(Modifier.fillMaxSize().background(Color(0xFF071934)).padding(16.dp).verticalScroll(rememberScrollState())) {
        // Rebuilt only when navController or isTV changes.
        val backCard = remember(navController, isTV) { UserInfoAdaptiveCardContent(navController, isTV) }
        // Content inside the card that reads LocalContentColor draws white on the dark background.
        CompositionLocalProvider(LocalContentColor provides Color.White) { backCard() }
        rows.forEach { (label, value) -> Text("$label: ${value ?: "-"}", color = Color.White, modifier = Modifier.padding(4.dp)) }
        Spacer(Modifier.height(24.dp))
        // Given showDialog, the same state the dialog below reads and clears.
        val logout = remember { UserInfoLogoutContent(showDialog) }
        Box(Modifier.fillMaxWidth()) { logout(this) }
    }

    // The dialog is outside the Column, so it opens over the screen. Dismiss and Cancel only reset
    // the flag. Confirm removes 12 keys, leaves any other AppPrefs entries, and writes with
    // apply(), which returns before the disk write ends.
    if (showDialog.value) {
        AlertDialog(
            onDismissRequest = { showDialog.value = false },
            title = { Text("Confirm logout") },
            text = { Text("Are you sure you want to log out?") },
            confirmButton = {
                TextButton(onClick = {
                    prefs.edit().apply { LOGIN_KEYS.forEach { remove(it) } }.apply()
                    // Login opens with nothing under it.
                    navController.navigate("login") { popUpTo(navController.graph.id) { inclusive = true } }
                }) { Text("Yes") }
            },
            dismissButton = { TextButton(onClick = { showDialog.value = false }) { Text("Cancel") } }
        )
    }
}
