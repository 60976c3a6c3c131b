package com.example.new_sonic

import android.app.Activity
import android.content.Context
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController

// Entry point of the movies screen; keeps the screen on while it is shown.
@Composable
fun ComposeMovies(
    item: Map<String, Any>,
    context: Context = LocalContext.current,
    navController: NavController
) {
    // Throws if the context is not an Activity; remembered so the same window both gets and loses
    // the flag.
    val windowe = remember { (context as Activity).window }

    // Keyed on Unit so it runs once on entering composition, not on each recomposition.
    DisposableEffect(key1 = Unit) {

        windowe.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Clearing here stops the flag outliving this screen.
        onDispose {
            windowe.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    ComposeMoviesScreen(item, navController)

}
