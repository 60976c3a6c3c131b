package com.example.new_sonic

import android.content.Context
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import kotlinx.coroutines.launch

// Focus requests the categories screen hands to rememberFocusHandler (for the category tabs).
sealed class FocusAction {
    data class RequestFocus(val index: Int) : FocusAction()
    // Focuses tab index of count and scrolls the tab row to it.
    data class RequestFocusWithScroll(val index: Int, val count: Int) : FocusAction()
    data class ResetFocusNodes(val count: Int) : FocusAction()
}

interface FocusHandler {
    fun getFocusRequester(index: Int): FocusRequester
}

// Scrolls the tab row in proportion, so tab index of count comes into view.
suspend fun animateScrollToFocus(tabState: ScrollState, action: FocusAction.RequestFocusWithScroll) {
    tabState.animateScrollTo(tabState.maxValue * action.index / maxOf(1, action.count - 1))
}

// Columns of the items grid.
enum class GridSize(val columns: Int, val label: String) {
    SMALL(6, "Small"), MEDIUM(4, "Medium"), LARGE(3, "Large")
}

@Composable
fun DropdownMenuButton(
    currentGridSize: GridSize,
    onGridSizeSelected: (GridSize) -> Unit,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit
) {
    Box {
        Button(onClick = { onExpandedChange(!expanded) }) { Text("Grid: ${currentGridSize.label}") }
        DropdownMenu(expanded = expanded, onDismissRequest = { onExpandedChange(false) }) {
            GridSize.entries.forEach { size ->
                DropdownMenuItem(text = { Text(size.label) }, onClick = { onGridSizeSelected(size) })
            }
        }
    }
}

/**
 * State of one categories screen: its categories (a provider's genres as {"id", "name"}), the
 * chosen one (-1 for none) and its items, the drawer, the grid size and pending focus actions.
 */
class CategoriesViewModel : ViewModel() {
    val isDrawerVisible = mutableStateOf(false)
    val focusAction = mutableStateOf<FocusAction?>(null)
    val gridSize = mutableStateOf(GridSize.MEDIUM)
    var categories by mutableStateOf<List<Map<String, Any?>>>(emptyList())
    var items by mutableStateOf<List<Map<String, Any?>>>(emptyList())
    var selectedIndex by mutableIntStateOf(-1)
    var isLoading by mutableStateOf(true)
    private var started = false

    fun setDrawerVisibility(visible: Boolean) { isDrawerVisible.value = visible }
    fun setGridSize(size: GridSize) { gridSize.value = size }
    fun clearFocusAction() { focusAction.value = null }

    // Steps out of a chosen category first, then leaves the screen.
    fun handleBackPress(navController: NavController) {
        if (selectedIndex >= 0) {
            selectedIndex = -1
            items = emptyList()
            focusAction.value = null
        } else {
            navController.popBackStack()
        }
    }

    fun loadCategories(apiService: ApiService, context: Context, type: String, ids: List<Int>, serviceId: Int?, watchProvider: String?) {
        if (started) return
        started = true
        viewModelScope.launch {
            categories = when {
                watchProvider != null -> (apiService.getProviderGenres(watchProvider, "movies") +
                    apiService.getProviderGenres(watchProvider, "series")).distinct()
                    .mapIndexed { i, genre -> mapOf("id" to i, "name" to genre) }
                serviceId != null -> listOf("movies", "series", "channels")
                    .flatMap { apiService.getCategories(it, emptyList(), serviceId) }.inEnabledBouquets(context)
                else -> applyCategoryOrder(context, type, apiService.getCategories(type, ids).inEnabledBouquets(context))
            }
            focusAction.value = FocusAction.ResetFocusNodes(categories.size)
            isLoading = false
        }
    }

    fun selectCategory(apiService: ApiService, index: Int, serviceId: Int?, watchProvider: String?) {
        val category = categories.getOrNull(index) ?: return
        selectedIndex = index
        items = emptyList()
        focusAction.value = FocusAction.RequestFocusWithScroll(index, categories.size)
        viewModelScope.launch {
            val name = category["name"]?.toString() ?: ""
            val loaded = if (watchProvider != null) {
                apiService.getItemsByGenreAndProvider(watchProvider, name, "movies") +
                    apiService.getItemsByGenreAndProvider(watchProvider, name, "series")
            } else {
                val id = (category["id"] as? Number)?.toInt() ?: return@launch
                apiService.getItemsByCategory(category["type"]?.toString() ?: "", id, serviceId)
            }
            // A quicker later choice wins over this one.
            if (selectedIndex == index) items = loaded
        }
    }
}

// Keeps the categories whose bouquet is switched on in settings.
private fun List<Map<String, Any?>>.inEnabledBouquets(context: Context): List<Map<String, Any?>> {
    val enabled = enabledBouquetIds(context)
    return filter { (it["bouquet_id"] as? Number)?.toInt() in enabled }
}
