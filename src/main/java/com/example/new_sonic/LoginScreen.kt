/*
 * Keeps the typed code in local state and hands it unchanged to loginWithCode when Login is
 * tapped; the second button opens the device info screen.
 */
package com.example.new_sonic

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kotlinx.coroutines.launch

// The activation-code login: the code goes through the splash's own login request and handling
// (loginWithCode), which saves it and leads home when accepted, or shows the refusal and stays here.
@Composable
fun LoginScreen(navController: NavController) {
    val context = LocalContext.current
    // Remembered, so recompositions while typing reuse one ApiService.
    val apiService = remember { ApiService(context) }
    val scope = rememberCoroutineScope()
    // Starts empty each time the screen is entered, because remember keeps it only while the
    // screen is composed.
    var code by remember { mutableStateOf("") }

    Column(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        OutlinedTextField(
            value = code,
            onValueChange = { code = it },
            label = { Text("Activation code") },
            singleLine = true
        )
        Spacer(Modifier.height(16.dp))
        // The request runs in the screen's scope, so leaving the screen cancels it. The code is
        // read at the tap and sent as typed, with no trimming or empty check here.
        Button(onClick = { scope.launch { loginWithCode(context, navController, apiService, code) } }) {
            Text("Login")
        }
        Spacer(Modifier.height(8.dp))
        // Pushes the "mac_screen" route on top of this one, so going back returns here.
        OutlinedButton(onClick = { navController.navigate("mac_screen") }) { Text("Device info") }
    }
}
