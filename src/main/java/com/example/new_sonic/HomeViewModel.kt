/*
 * Holds Compose state for the home screen and fills it from a single loadData call that runs in
 * viewModelScope. The launched coroutine hands the API service and context to three helpers whose
 * callbacks write the movie, series and channel id lists, the special services and the expiry
 * date. It then checks saved preferences for a PIN and ends by clearing isLoading. Screens read
 * these properties as observable state, so each assignment recomposes its readers.
 */
package com.example.new_sonic

import android.content.Context
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.json.JSONArray

class HomeViewModel : ViewModel() {
    var moviesIds by mutableStateOf<List<Int>>(emptyList())
    var seriesIds by mutableStateOf<List<Int>>(emptyList())
    var channelsIds by mutableStateOf<List<Int>>(emptyList())
    var specialServices by mutableStateOf<List<Map<String, Any>>>(emptyList())
    /**
     * Starts true so the screen shows loading until loadData reaches its last step.
     */
    var isLoading by mutableStateOf(true)
    var progress by mutableFloatStateOf(0f)
    var expDate by mutableStateOf("")
    var hideMatureContent by mutableStateOf(false)

    // PIN Variables
    var showPinDialog by mutableStateOf(false)
    var tempPinInput by mutableStateOf("")

    fun loadData(apiService: ApiService, context: Context) {
        viewModelScope.launch {
            Log.d("HomeViewModel", "loadData called")
            // Fetch data
            initializeApp(apiService, context) { result ->
                moviesIds = (result["all_movies_ids"] as? JSONArray)?.toIntList() ?: emptyList()
                seriesIds = (result["all_series_ids"] as? JSONArray)?.toIntList() ?: emptyList()
                channelsIds = (result["all_channels_ids"] as? JSONArray)?.toIntList() ?: emptyList()
            }

            fetchSpecialServices(apiService) { services ->
                specialServices = services
            }

            fetchExpireDate(context) { date ->
                expDate = date
            }

            // PIN Check Logic
            val sharedPreferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
            val savedPin = sharedPreferences.getString("mature_content_pin", null)
            // Only a missing PIN opens the dialog; any stored string leaves showPinDialog as it
            // was.
            if (savedPin == null) {
                // If PIN is missing, trigger the dialog
                showPinDialog = true
            }

            isLoading = false
            Log.d("HomeViewModel", "loadData finished")
        }
    }
}
