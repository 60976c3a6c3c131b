/*
 * Builds a fixed-width, full-height side menu with a back button at the top and icon entries
 * stacked below, centered vertically on a dark background. Tapping the back button calls onClose,
 * and each icon entry navigates the given NavController to the "user_info", "favorite" or
 * "settings" route. Whether the settings entry appears depends on a "demo" flag read from shared
 * preferences. Every entry goes through DrawerItem, which wraps it in AdaptiveFocusableCard along
 * with the isTV flag.
 */
package com.example.new_sonic

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.tv.material3.Icon
import androidx.tv.material3.IconButton

@Composable
fun CustomDrawer(onClose: () -> Unit, navController: NavController, isTV: Boolean, onSettingsUpdated: (() -> Unit)? = null) {
    val context = LocalContext.current
    // The "demo" flag is read again on every composition, and it defaults to false when the key is
    // missing, so the settings entry shows unless demo is stored as true.
    val prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
    val demo = prefs.getBoolean("demo", false)
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .width(100.dp)
            .background(Color(0xFF071934))
            .padding(vertical = 16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Both the card and the inner IconButton are given onClose, so a click handled by either
        // one closes the drawer.
        AdaptiveFocusableCard(
            onClick = onClose,
            isTV = isTV
        ) {
            IconButton(
                onClick = onClose,
                modifier = Modifier.size(40.dp)
            ) {
                Icon(Icons.Rounded.ArrowBack, contentDescription = null, tint = Color.White, modifier = Modifier.size(30.dp))
            }
        }
        Spacer(Modifier.height(35.dp))
        val userIconPainter = painterResource(R.drawable.user_icon)
        // Keyed on navController, remember keeps the same click lambda across recompositions and
        // builds a new one only when a different controller is passed in.
        val onUserClick = remember(navController) { { navController.navigate("user_info") } }
        DrawerItem(userIconPainter, isTV, onUserClick)
        Spacer(Modifier.height(30.dp))
        val favoriteIconPainter = painterResource(R.drawable.favorite_icon)
        val onFavoriteClick = remember(navController) { { navController.navigate("favorite") } }
        DrawerItem(favoriteIconPainter, isTV, onFavoriteClick)
        Spacer(Modifier.height(30.dp))
        // Settings are hidden in demo mode
        if (!demo) {
            val settingsIconPainter = painterResource(R.drawable.settings_icon)
            val onSettingsClick = remember(navController) { { navController.navigate("settings") } }
            DrawerItem(settingsIconPainter, isTV, onSettingsClick)
        }
    }
}

/**
 * Draws a white 30dp icon centered in a 50dp box inside AdaptiveFocusableCard, passing onClick and
 * isTV straight through; the icon has no content description.
 */
@Composable
fun DrawerItem(icon: Painter, isTV: Boolean, onClick: () -> Unit) {
    AdaptiveFocusableCard(
        onClick = onClick,
        isTV = isTV
    ) {
        Box(contentAlignment = Alignment.Center, modifier = Modifier.size(50.dp)) {
            Icon(icon, contentDescription = null, tint = Color.White, modifier = Modifier.size(30.dp))
        }
    }
}
