/*
 * Splits the screen 1:2 into a menu column and a scrollable panel column, linked by the remembered
 * focusedOption string. Each menu row writes its title into that string, and the when block picks
 * the panel by the exact same string. State that must outlast switching panels (the bouquet map,
 * URL list, loading flag and selected URL id) is created here and passed down. Category order and
 * player type state live inside their panels and start over when a panel leaves composition. Each
 * Save button launches its saver object in the screen's coroutine scope.
 */
package com.example.new_sonic

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Settings: a menu on the left; the panel of the selected (focused) row on the right.
 * "Display Mode" (Categories View) and "Multi-Screen" have menu rows only, no panel.
 */
@Composable
fun SettingsScreen(navController: NavController, onBack: () -> Unit) {
    val context = LocalContext.current
    val isTV = remember { isTvDevice(context) }
    val apiService = remember { ApiService(context) }
    val scope = rememberCoroutineScope()
    val prefs = remember { context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE) }
    // Starts on "Bouquets", so its panel shows before any row is focused.
    val focusedOption = remember { mutableStateOf<String?>("Bouquets") }
    // Held at screen level and given to both the URLs menu item and UrlsPanel, so these keep their
    // values when the panel is switched away and back.
    val isLoadingUrls = remember { mutableStateOf(false) }
    val serverUrls = remember { mutableStateOf<List<Map<String, Any?>>?>(null) }
    val selectedUrlId = remember { mutableStateOf<Int?>(null) }
    // Null until bouquets have been saved once; every stored value is cast to Boolean, so the JSON
    // must hold only true or false.
    val idBoolMap = remember {
        mutableStateOf(prefs.getString("id_bool_map", null)?.let { j -> JSONObject(j).toMap().mapValues { it.value as Boolean } })
    }
    // Remembered once, so the same callback is passed to every panel.
    val onSettingsUpdated = remember { { Toast.makeText(context, "Settings saved", Toast.LENGTH_SHORT).show() } }

    // The menu takes one third of the width and the panel two thirds.
    Row(Modifier.fillMaxSize().background(Color(0xFF071934)).padding(16.dp)) {
        Column(Modifier.weight(1f)) {
            AdaptiveFocusableCard(onClick = onBack, isTV = isTV) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
            }
            LazyColumn {
                item { SettingsMenuItem("Bouquets", focusedOption.value == "Bouquets", { focusedOption.value = "Bouquets" }, isTV) }
                item { SettingsMenuItem("Category Order", focusedOption.value == "Category Order", { focusedOption.value = "Category Order" }, isTV) }
                item { with(SettingsPlayerTypeItem(isTV, focusedOption)) { invoke() } }
                item { with(SettingsDisplayModeItem(isTV, focusedOption)) { invoke() } }
                item { with(SettingsMultiScreenItem(isTV, focusedOption)) { invoke() } }
                item {
                    with(SettingsUrlsListItem(scope, apiService, context, isTV, focusedOption, isLoadingUrls, serverUrls, selectedUrlId)) { invoke() }
                }
            }
        }
        Column(Modifier.weight(2f).padding(start = 16.dp).verticalScroll(rememberScrollState())) {
            // Any other value, including a title without a panel, leaves the right column empty.
            when (focusedOption.value) {
                "Bouquets" -> BouquetsPanel(context, isTV, scope, idBoolMap, onSettingsUpdated)
                "Category Order" -> CategoryOrderPanel(context, isTV, scope, apiService, onSettingsUpdated)
                "Player Type" -> PlayerTypePanel(context, isTV)
                "URLs List" -> UrlsPanel(context, isTV, scope, isLoadingUrls, serverUrls, selectedUrlId, onSettingsUpdated)
            }
        }
    }
}

/**
 * Every clickable panel row goes through here, as one AdaptiveFocusableCard whose click runs
 * onClick around a padded row.
 */
@Composable
private fun PanelRow(isTV: Boolean, onClick: () -> Unit, content: @Composable RowScope.() -> Unit) {
    AdaptiveFocusableCard(onClick = onClick, isTV = isTV) {
        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) { content() }
    }
}

// bouquet_names is {"<name>": <id>}; each switch flips that id in id_bool_map (missing ids are on).
@Composable
private fun BouquetsPanel(context: Context, isTV: Boolean, scope: CoroutineScope, idBoolMap: MutableState<Map<String, Boolean>?>, onSettingsUpdated: () -> Unit) {
    // Read once while the panel stays composed; reopening the panel reads it again.
    val bouquets = remember {
        context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getString("bouquet_names", null)
            ?.let { JSONObject(it).toMap() }.orEmpty()
    }
    // A numeric id 12 gives the key "12"; an id that is not a number gives the key "null".
    bouquets.forEach { (name, id) ->
        val key = (id as? Number)?.toInt().toString()
        val on = idBoolMap.value?.get(key) ?: true
        // A new map is assigned instead of changing the old one, so the state change recomposes
        // the switches; the first toggle of a missing id, which counts as on, turns it off.
        PanelRow(isTV, { idBoolMap.value = idBoolMap.value.orEmpty() + (key to !on) }) {
            Text(name, color = Color.White, modifier = Modifier.weight(1f))
            // Display only; the surrounding row does the toggling.
            Switch(checked = on, onCheckedChange = null)
        }
    }
    // The toggles only change the in-memory map; Save hands that state to SettingsBouquetSaver.
    Button(onClick = { scope.launch { SettingsBouquetSaver(context, onSettingsUpdated, idBoolMap)() } }) { Text("Save") }
}

@Composable
private fun CategoryOrderPanel(context: Context, isTV: Boolean, scope: CoroutineScope, apiService: ApiService, onSettingsUpdated: () -> Unit) {
    // Lives in the panel, so leaving and reopening it goes back to movies and reloads.
    val type = remember { mutableStateOf("movies") }
    val categories = remember { mutableStateOf<List<Map<String, Any?>>?>(null) }
    val (movieIds, seriesIds, channelIds) = rememberCategoryIds()
    // Picks the home's id list for the chosen type; any type other than movies or series uses the
    // channel ids.
    val ids = when (type.value) { "movies" -> movieIds; "series" -> seriesIds; else -> channelIds }
    LaunchedEffect(type.value, ids) {
        // Cleared first so the Loading text shows while the new type is fetched; the result is
        // then sorted by that type's saved order.
        categories.value = null
        categories.value = applyCategoryOrder(context, type.value, apiService.getCategories(type.value, ids))
    }
    Row {
        listOf("movies" to "Movies", "series" to "Series", "channels" to "Channels").forEach { (t, label) ->
            PanelRow(isTV, { type.value = t }) { Text(label, color = if (type.value == t) Color.Yellow else Color.White) }
        }
    }
    // Returns early after drawing the text, so the type tabs stay visible while loading.
    val list = categories.value ?: return Text("Loading...", color = Color.White)
    // Swaps two neighbours; moves past either end do nothing.
    fun move(from: Int, to: Int) {
        // With [A, B, C], Down on B gives [A, C, B], while Up on A asks for index -1 and changes
        // nothing. Moves stay in memory until Save.
        if (to in list.indices) categories.value = list.toMutableList().also { it[from] = list[to]; it[to] = list[from] }
    }
    list.forEachIndexed { i, category ->
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A category without a name shows the text "null".
            Text(category["name"].toString(), color = Color.White, modifier = Modifier.weight(1f))
            IconButton(onClick = { move(i, i - 1) }) { Icon(Icons.Filled.KeyboardArrowUp, "Up", tint = Color.White) }
            IconButton(onClick = { move(i, i + 1) }) { Icon(Icons.Filled.KeyboardArrowDown, "Down", tint = Color.White) }
        }
    }
    // Runs the category-order saver for the type on screen with the current list, then the
    // notifier, one after the other in one coroutine.
    Button(onClick = {
        scope.launch {
            SettingsCategoryOrderSaver(context, type.value, categories.value)()
            SettingsUpdateNotifier(onSettingsUpdated)()
        }
    }) { Text("Save") }
}

@Composable
private fun PlayerTypePanel(context: Context, isTV: Boolean) {
    // Starts from the stored choice; a row click writes the choice at once, so this panel has no
    // Save button.
    val playerType = remember { mutableStateOf(PlayerPreferences.getPlayerType(context)) }
    listOf(PlayerType.EXO_PLAYER to "ExoPlayer", PlayerType.VLC_PLAYER to "VLC").forEach { (type, label) ->
        PanelRow(isTV, { PlayerPreferences.setPlayerType(context, type); playerType.value = type }) {
            RadioButton(selected = playerType.value == type, onClick = null)
            Text(label, color = Color.White)
        }
    }
}

@Composable
private fun UrlsPanel(
    context: Context, isTV: Boolean, scope: CoroutineScope, isLoadingUrls: MutableState<Boolean>,
    serverUrls: MutableState<List<Map<String, Any?>>?>, selectedUrlId: MutableState<Int?>, onSettingsUpdated: () -> Unit
) {
    // While the list loads, this text replaces both the rows and the Save button.
    if (isLoadingUrls.value) return Text("Loading URLs...", color = Color.White)
    // A null list shows no rows, only Save; entries without a numeric id are skipped.
    serverUrls.value.orEmpty().forEach { url ->
        val id = (url["id"] as? Number)?.toInt() ?: return@forEach
        // A click selects the URL and saves it at once.
        PanelRow(isTV, { selectedUrlId.value = id; scope.launch { SettingsUrlSaver(context, id)() } }) {
            RadioButton(selected = selectedUrlId.value == id, onClick = null)
            // A missing name or url field shows as "null".
            Text("${url["name"]}: ${url["url"]}", color = Color.White)
        }
    }
    // Runs SettingsSelectedUrlSaver with the selected-id state, then the toast; a row click alone
    // runs SettingsUrlSaver and shows no toast.
    Button(onClick = {
        scope.launch {
            SettingsSelectedUrlSaver(context, selectedUrlId)()
            SettingsUpdateNotifier(onSettingsUpdated)()
        }
    }) { Text("Save") }
}
