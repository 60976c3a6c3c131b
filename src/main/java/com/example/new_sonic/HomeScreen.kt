/*
 * Home screen and its data helpers. The helpers read the enabled bouquet ids and the expiry date
 * from the AppPrefs shared preferences, fetch category ids and special services through
 * ApiService, and build routes into the categories screen. HomeScreen takes its data from a view
 * model, runs the full load on first show or refreshes category ids otherwise, and lays out a menu
 * card, catalogue entries and a provider row over a background image. Above that it can stack a
 * PIN prompt and a loading spinner, and back closes the drawer before asking to exit.
 */
package com.example.new_sonic

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.navigation.NavController
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import org.json.JSONObject

// Fetches the category ids of the catalogue for the bouquets switched on in settings.
suspend fun initializeApp(apiService: ApiService, context: Context, callback: (Map<String, Any?>) -> Unit) {
    // The bouquet filter is read at call time, so a change in settings takes effect on the next
    // call.
    callback(apiService.getAllCategoryIds(enabledBouquetIds(context)))
}

// Bouquet ids switched on in AppPrefs id_bool_map, for example {"3": true, "7": false} gives [3].
fun enabledBouquetIds(context: Context): List<Int> {
    // A missing key means no enabled bouquets rather than an error, while malformed JSON makes the
    // JSONObject constructor throw.
    val json = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getString("id_bool_map", null)
        ?: return emptyList()
    // Only values equal to the Boolean true count, so a string "true" or a 1 is dropped, as are
    // keys that are not integers.
    return JSONObject(json).toMap().filterValues { it == true }.keys.mapNotNull { it.toIntOrNull() }
}

@Suppress("UNCHECKED_CAST")
suspend fun fetchSpecialServices(apiService: ApiService, callback: (List<Map<String, Any>>) -> Unit) {
    // The cast checks only that the result is a List; a wrong element type fails later, where an
    // element is read as a map.
    callback(apiService.getSpecialServices() as List<Map<String, Any>>)
}

// The subscription's expiry date, as the login saved it.
fun fetchExpireDate(context: Context, callback: (String) -> Unit) {
    // A missing date is passed on as an empty string.
    callback(context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getString("exp_date", null) ?: "")
}

// Opens the categories screen filtered to one special service, passed as JSON.
fun onNavigateToCategories(navController: NavController, type: String, provider: Map<String?, Any?>) {
    // The whole provider map becomes one JSON query parameter, and Uri.encode escapes characters
    // such as & and ? that would otherwise split the route.
    val json = Uri.encode(JSONObject(provider).toString())
    navController.navigate("categories_screen/$type?specialService=$json") { launchSingleTop = true }
}

// Opens the categories screen on the genres of one watch provider.
fun onNavigateToProviderGenres(navController: NavController, provider: Map<String?, Any?>) {
    // A missing or non-string name gives an empty watchProvider parameter.
    val name = Uri.encode(provider["name"] as? String ?: "")
    navController.navigate("categories_screen/provider?watchProvider=$name") { launchSingleTop = true }
}

@Suppress("UNCHECKED_CAST")
@Composable
fun HomeScreen(navController: NavController) {
    val context = LocalContext.current
    val viewModel = activityHomeViewModel()
    // remember keeps one ApiService and one TV check for the composition instead of rebuilding
    // them on each recomposition.
    val apiService = remember { ApiService(context) }
    val isTV = remember { isTvDevice(context) }
    val showExitConfirmation = remember { mutableStateOf(false) }
    val isDrawerVisible = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // The first visit loads everything; later visits refresh the ids, as settings may have
    // switched bouquets.
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once each time HomeScreen enters the composition, and
        // isLoading doubles as the not-yet-loaded flag that picks the full load.
        if (viewModel.isLoading) viewModel.loadData(apiService, context)
        else refreshCategoryIds(apiService, context, viewModel)
    }

    // Back first closes an open drawer, and only with the drawer shut does it raise the exit
    // dialog, through a coroutine on the screen's scope.
    BackHandler {
        if (isDrawerVisible.value) isDrawerVisible.value = false
        else scope.launch { showExitConfirmationOnLaunch(showExitConfirmation) }
    }

    // Children draw in order, so the PIN prompt and the spinner later in this Box sit above the
    // content.
    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        Image(
            painter = painterResource(id = R.drawable.home_background),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop
        )
        Row(modifier = Modifier.fillMaxSize()) {
            // The drawer takes space inside the Row, pushing the content aside rather than
            // overlaying it.
            if (isDrawerVisible.value) {
                CustomDrawer(onClose = { isDrawerVisible.value = false }, navController = navController, isTV = isTV)
            }
            Column(modifier = Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    AdaptiveFocusableCard(onClick = { isDrawerVisible.value = true }, isTV = isTV) {
                        Text("Menu", color = Color.White, modifier = Modifier.padding(12.dp))
                    }
                    Text("Expires: ${viewModel.expDate}", color = Color.White)
                }
                // The ways into each catalogue and its search.
                listOf("movies" to "Movies", "series" to "Series", "channels" to "Channels").forEach { (type, label) ->
                    Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        // Each type builds its two routes, e.g. "movies" gives
                        // categories_screen/movies and search/movies.
                        HomeEntry(label, isTV) { navController.navigate("categories_screen/$type") }
                        HomeEntry("Search $label", isTV) { navController.navigate("search/$type") }
                    }
                }
                Text("Providers", color = Color.White)
                val services = viewModel.specialServices
                LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    // Keys come from each service's id as a string, so ids must differ across the
                    // row, since LazyRow throws on a repeated key; a missing id becomes the key
                    // "null".
                    items(
                        count = services.size,
                        key = IndexedItemKey({ (it as Map<String, Any>)["id"].toString() }, services),
                        contentType = IndexedItemContentType(NullContentType, services)
                    ) { index ->
                        val provider = services[index] as Map<String?, Any?>
                        // Keyed on the provider map, so the action is rebuilt only when that entry
                        // changes; kind decides the Boolean passed on, true only for
                        // "special_service".
                        val open = remember(provider) {
                            OpenProviderAction(provider, provider["kind"] == "special_service", navController)
                        }
                        AdaptiveFocusableCard(onClick = open, isTV = isTV) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.padding(8.dp)) {
                                AsyncImage(model = provider["logo"], contentDescription = null, modifier = Modifier.size(120.dp, 70.dp))
                                // A null name shows as an empty label.
                                Text(provider["name"]?.toString() ?: "", color = Color.White)
                            }
                        }
                    }
                }
            }
        }
        if (viewModel.showPinDialog) {
            // Modal over the home: the scrim takes the taps and every key that reaches it, so the PIN must be set.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xCC000000))
                    .clickable(interactionSource = null, indication = null) {}
                    .onKeyEvent(ConsumeAllKeyEvents),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    modifier = Modifier.background(Color(0xFF071934), RoundedCornerShape(16.dp)).padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("Set a PIN for mature content", color = Color.White)
                    Spacer(Modifier.height(16.dp))
                    // The typed text lives in the view model's tempPinInput rather than local
                    // state, and the save button is given that same view model.
                    OutlinedTextField(
                        value = viewModel.tempPinInput,
                        onValueChange = { viewModel.tempPinInput = it },
                        label = { Text("PIN") }
                    )
                    Spacer(Modifier.height(16.dp))
                    // The button content classes are invoked with a BoxScope, which is why each
                    // sits in its own Box.
                    Box { SavePinButtonContent(viewModel, context)(this) }
                }
            }
        }
        if (viewModel.isLoading) {
            // The spinner is drawn last in the Box, so it is centered over the content and over
            // the PIN prompt too.
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
        }
    }

    // Dialog opens its own window, so the exit prompt shows above everything in the Box.
    if (showExitConfirmation.value) {
        Dialog(onDismissRequest = { showExitConfirmation.value = false }) {
            Column(
                modifier = Modifier.background(Color(0xFF071934), RoundedCornerShape(16.dp)).padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text("Do you want to exit the app?", color = Color.White)
                Spacer(Modifier.height(16.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    // The cast requires the composition's context to be an Activity; finish closes
                    // that activity.
                    Box { ExitConfirmButtonContent(onConfirm = { (context as Activity).finish() })(this) }
                    // Cancel and a tap outside, through onDismissRequest, both only clear the
                    // flag.
                    Box { ExitDismissButtonContent(onDismiss = { showExitConfirmation.value = false })(this) }
                }
            }
        }
    }
}

@Composable
private fun HomeEntry(label: String, isTV: Boolean, onClick: () -> Unit) {
    // The translucent blue background goes on the card modifier, behind the padded label.
    AdaptiveFocusableCard(onClick = onClick, isTV = isTV, modifier = Modifier.background(Color(0x66154A9A), RoundedCornerShape(8.dp))) {
        Text(label, color = Color.White, modifier = Modifier.padding(horizontal = 24.dp, vertical = 16.dp))
    }
}
