/*
 * Loads one category and its channels from ApiService whenever categoryId changes, and lists them
 * as a header followed by cards. A chosen card passes openChannel the channel, the whole list, the
 * category name, the id and the category wrapped in a list. Back pops one entry.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.new_sonic.AdaptiveFocusableCard
import com.example.new_sonic.ApiService
import com.example.new_sonic.isTvDevice
import com.example.new_sonic.openChannel

/**
 * The channels of one category, for demo accounts; the chosen one plays through playChannel.
 */
@Composable
fun DemoChannelsScreen(navController: NavController, categoryId: Int) {
    val context = LocalContext.current
    val apiService = remember { ApiService(context) }
    val isTV = remember { isTvDevice(context) }
    var category by remember { mutableStateOf<Map<String, Any?>?>(null) }
    var channels by remember { mutableStateOf<List<Map<String, Any?>>>(emptyList()) }

    LaunchedEffect(categoryId) {
        // The two requests run one after the other, so the header can appear before the cards. If
        // no category matches, category stays null, the header is empty, and openChannel gets ""
        // and an empty list.
        category = apiService.getCategories("channels", listOf(categoryId)).firstOrNull()
        channels = apiService.getItemsByCategory("channels", categoryId)
    }
    // Back pops exactly one entry from the back stack.
    BackHandler { navController.popBackStack() }

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(Color(0xFF071934)).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // The header is the first lazy item, so it scrolls away with the list.
        item {
            Text(category?.get("name")?.toString() ?: "", color = Color.White, fontWeight = FontWeight.Bold)
        }
        // Items have no key, so the list tracks them by position.
        items(channels) { channel ->
            AdaptiveFocusableCard(
                onClick = {
                    openChannel(
                        navController, context, channel, channels, category?.get("name")?.toString() ?: "",
                        categoryId, listOfNotNull(category)
                    )
                },
                isTV = isTV,
                modifier = Modifier.fillMaxWidth()
            ) {
                // A channel without a name shows an empty card.
                Text(channel["name"]?.toString() ?: "", color = Color.White, modifier = Modifier.padding(12.dp))
            }
        }
    }
}
