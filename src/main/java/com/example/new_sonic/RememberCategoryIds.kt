package com.example.new_sonic

import android.content.Context
import android.content.ContextWrapper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel

// The HomeViewModel of the activity, so the home and the screens opened from it share one instance.
@Composable
fun activityHomeViewModel(): HomeViewModel {
    var context: Context = LocalContext.current
    while (context !is ComponentActivity && context is ContextWrapper) context = context.baseContext
    return viewModel(viewModelStoreOwner = context as ComponentActivity)
}

// The movie, series and channel category ids that the home loaded.
@Composable
fun rememberCategoryIds(): Triple<List<Int>, List<Int>, List<Int>> {
    val homeViewModel = activityHomeViewModel()
    return Triple(homeViewModel.moviesIds, homeViewModel.seriesIds, homeViewModel.channelsIds)
}
