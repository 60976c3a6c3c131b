/*
 * Collects the identifiers once in a LaunchedEffect and lists them as "key: value" lines under a
 * title.
 */
package com.example.new_sonic

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

// Lists every device identifier that scanAllMacAddresses collects, by its key; empty sources show
// an empty value.
@Composable
fun MacScreen() {
    val context = LocalContext.current
    // Starts empty, so only the title shows until the scan returns.
    var results by remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // Keyed on Unit, so the scan runs once per entry to the screen and not on each recomposition.
    LaunchedEffect(Unit) { results = scanAllMacAddresses(context) }

    LazyColumn(modifier = Modifier.fillMaxSize().background(Color.Black).padding(24.dp)) {
        item { Text("Device info", color = Color.White, style = MaterialTheme.typography.titleLarge) }
        // A map's keys are unique, so each identifier's key can serve as its stable lazy item key;
        // the rows follow the map's iteration order.
        items(results.toList(), key = { it.first }) { (key, value) ->
            Text("$key: $value", color = Color.White, modifier = Modifier.padding(vertical = 4.dp))
        }
    }
}
