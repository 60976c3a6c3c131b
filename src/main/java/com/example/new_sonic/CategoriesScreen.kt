/*
 * Builds the categories screen. A CategoriesViewModel loads the categories once and holds the
 * chosen index and its items. The screen switches between a spinner, an empty message, a wrapping
 * carousel (nothing chosen) and, once a category is chosen, a tab row above a fixed-column grid.
 * Choosing goes through onCategoryChosen to the view model, or to the demo channel list. Tapping
 * an item opens the channel player with its surrounding lists or navigates to item_details. The
 * system back and the root key handler both go through one BackKeyHandler.
 */
package com.example.new_sonic

import android.content.Context
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.google.gson.Gson
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlin.math.abs

// Plays a channel; its lists are kept in channel_player_prefs, which the playChannel route falls back to.
fun openChannel(
    navController: NavController, context: Context, item: Map<String, Any?>, items: List<Map<String, Any?>>,
    categoryName: String, categoryId: Int, categories: List<Map<String, Any?>>
) {
    val gson = Gson()
    // Serialised once and reused for both the preferences and the route.
    val itemsJson = gson.toJson(items)
    // apply() updates the in-memory preferences at once and writes to disk in the background, so
    // the player can read these keys right after navigating.
    context.getSharedPreferences("channel_player_prefs", Context.MODE_PRIVATE).edit()
        .putString("channel_items", itemsJson)
        .putString("channel_all_categories", gson.toJson(categories))
        .apply()
    // Every string value is URI-encoded because JSON and category names can contain '&', '=' or
    // '/', which would break the query. categoryId is an Int, so it goes in unencoded.
    navController.navigate(
        "playChannel?item=${Uri.encode(gson.toJson(item))}&items=${Uri.encode(itemsJson)}" +
            "&category=${Uri.encode(categoryName)}&categoryId=$categoryId"
    )
}

/**
 * A type's categories (or a provider's genres, or a special service's categories) in a carousel;
 * a chosen one shows tabs of all of them above a grid of its items.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun CategoriesScreen(navController: NavController, type: String, specialService: Map<String, Any?>?, watchProvider: String?) {
    val context = LocalContext.current
    // viewModel() returns the instance owned by the current ViewModelStoreOwner, so the
    // categories, choice and items outlive recomposition. The view model's started flag turns
    // later load calls into no-ops.
    val viewModel: CategoriesViewModel = viewModel()
    val apiService = remember { ApiService(context) }
    val isTV = remember { isTvDevice(context) }
    // Read once; changing the demo flag while this screen is shown has no effect until it is
    // recomposed from scratch.
    val demo = remember { context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getBoolean("demo", false) }
    val (moviesIds, seriesIds, channelsIds) = rememberCategoryIds()
    // Any Number is accepted, so an id parsed as 7.0 becomes 7. A missing or non-numeric id gives
    // null, which means no special service.
    val serviceId = (specialService?.get("id") as? Number)?.toInt()
    val tabState = rememberScrollState()
    // The handler shares tabState so it can scroll the tab row while it focuses a tab.
    val focusHandler = rememberFocusHandler(tabState, viewModel)
    val listState = rememberLazyListState()
    val dropdownExpanded = remember { mutableStateOf(false) }
    // Kept here so that after stepping back out of a category the carousel reopens on the one last
    // chosen.
    val lastChosen = remember { mutableIntStateOf(0) }
    val selectedItem = remember { mutableStateOf(-1) }
    // Handed to every grid card. The focus effect below requests focus through it.
    val firstItemFocus = remember { FocusRequester() }
    // Receives the drawer state object itself, so the handler reads its current value whenever a
    // key arrives.
    val backKeyHandler = remember(navController) { BackKeyHandler(viewModel, navController, viewModel.isDrawerVisible) }

    // Can run again if the screen re-enters composition, but loadCategories returns at once after
    // its first call.
    LaunchedEffect(Unit) {
        // An unknown type gets an empty id list. With a watch provider or a special service, the
        // view model ignores both type and ids.
        val ids = when (type) { "movies" -> moviesIds; "series" -> seriesIds; "channels" -> channelsIds; else -> emptyList() }
        viewModel.loadCategories(apiService, context, type, ids, serviceId, watchProvider)
    }
    // Back that reaches no focused card goes through the same handler as the remote's back key.
    BackHandler {
        // Builds an Android KEYCODE_BACK key-down event and wraps it as a Compose KeyEvent, so the
        // system back follows the same path as the remote's back key.
        backKeyHandler(KeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK)))
    }

    val categories = viewModel.categories
    val items = viewModel.items
    val selected = viewModel.selectedIndex
    // lastChosen is set before the branch, so demo mode also reopens the carousel on this
    // category. A category without a numeric id navigates with -1.
    val onCategoryChosen: (Int) -> Unit = { index ->
        lastChosen.intValue = index
        // Demo accounts watch channels through the demo list.
        if (demo && type == "channels") navController.navigate("demo_channels/${(categories[index]["id"] as? Number)?.toInt() ?: -1}")
        else viewModel.selectCategory(apiService, index, serviceId, watchProvider)
    }
    // Items are found by id, not position. With duplicate ids the first match wins, and an
    // unmatched id does nothing.
    val onItemTap: (Int, String) -> Unit = { id, _ ->
        val item = items.firstOrNull { (it["id"] as? Number)?.toInt() == id }
        val category = categories.getOrNull(selected)
        when {
            // A tap with no chosen category also lands here, because getOrNull(-1) is null.
            item == null || category == null -> {}
            // The whole current item list and all categories go along so the player can move
            // between channels. A missing name becomes "" and a missing id becomes -1.
            item["type"] == "channels" -> openChannel(
                navController, context, item, items, category["name"]?.toString() ?: "",
                (category["id"] as? Number)?.toInt() ?: -1, categories
            )
            else -> navController.navigate("item_details/$id/${item["type"]}")
        }
    }
    // The first card takes the focus once the chosen tab has taken it (its focus action is then
    // cleared) and the grid has composed that card, in the layout after this composition.
    LaunchedEffect(items) {
        // Restarts for each new item list, for example after every selectCategory. runCatching
        // absorbs the exception requestFocus throws when the requester is not attached to any
        // node.
        if (isTV && items.isNotEmpty()) runCatching {
            // Suspends until the pending focus action has been cleared, so the chosen tab takes
            // focus before the grid does.
            snapshotFlow { viewModel.focusAction.value }.first { it == null }
            // Waits one frame so the grid has composed and laid out its first card with
            // firstItemFocus attached.
            withFrameNanos { }
            firstItemFocus.requestFocus()
        }
    }

    // Key events that no focused child consumes bubble up to this handler.
    Row(modifier = Modifier.fillMaxSize().background(Color(0xFF071934)).onKeyEvent(backKeyHandler)) {
        if (viewModel.isDrawerVisible.value) {
            CustomDrawer(onClose = { viewModel.setDrawerVisibility(false) }, navController = navController, isTV = isTV)
        }
        Column(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Light content on the navy background, in lines that fit the round buttons
                CompositionLocalProvider(
                    LocalContentColor provides Color.White,
                    LocalTextStyle provides LocalTextStyle.current.copy(fontSize = 14.sp, lineHeight = 13.sp)
                ) {
                    // HeaderBackButton returns a BoxScope content lambda, and it is invoked with
                    // this Box's scope.
                    Box { HeaderBackButton(viewModel, navController)(this) }
                    Box { DrawerTriggerBox(viewModel)(this) }
                }
                // The title prefers the watch provider, then the service name, then the
                // capitalised type, e.g. "movies" becomes "Movies".
                Text(
                    watchProvider ?: specialService?.get("name")?.toString() ?: type.replaceFirstChar { it.uppercase() },
                    color = Color.White, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f)
                )
                // The grid-size dropdown appears only while a category is chosen, which is when
                // the grid is on screen.
                if (selected >= 0) Box { GridSizeDropdown(viewModel, viewModel.gridSize, dropdownExpanded)(this) }
            }
            when {
                // isLoading covers only the category load. While a chosen category's items load,
                // the grid is simply empty.
                viewModel.isLoading -> CircularProgressIndicator()
                // A failed category request also ends here, because ApiService returns an empty
                // list on failure.
                categories.isEmpty() -> Text("No categories", color = Color.White)
                selected < 0 -> CategoryCarousel(categories, listState, isTV, lastChosen.intValue, onCategoryChosen)
                else -> {
                    CategoryTabs(categories, selected, tabState, focusHandler, isTV, onCategoryChosen)
                    val columns = viewModel.gridSize.value.columns
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(columns),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Every cell shares one content type, so composed cards can be reused
                        // while scrolling.
                        items(count = items.size, contentType = SubcategoryGridContentType) { index ->
                            val item = items[index] as Map<String, Any>
                            Box {
                                // The card text size shrinks as columns grow: LARGE (3 columns)
                                // gives 18sp, MEDIUM (4) gives 17sp and SMALL (6) gives 15sp.
                                with(
                                    SubcategoryCard(
                                        items as List<Map<String, Any>>, item, onItemTap, (item["id"] as? Number)?.toInt() ?: -1,
                                        item["name"]?.toString() ?: "", firstItemFocus, selectedItem,
                                        item["poster"]?.toString() ?: "", (21 - columns).sp
                                    )
                                ) { invoke() }
                            }
                        }
                    }
                }
            }
        }
    }
}

// Large category cards; the one nearest the centre is raised and the others shrink with distance.
@Composable
private fun CategoryCarousel(
    categories: List<Map<String, Any?>>, listState: LazyListState, isTV: Boolean, lastChosen: Int, onChosen: (Int) -> Unit
) {
    // Scrolls are launched from the key callback, which is not composable, so they need this
    // scope.
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    // This one width is shared by the card content and the distance calculation.
    val itemWidth = 180.dp
    // On a TV the carousel wraps around: the list repeats the categories many times.
    val shouldUseInfiniteScroll = isTV && categories.size > 3
    val displayItems = remember(categories, shouldUseInfiniteScroll) {
        // For example, 5 categories become 500 entries, and entry i shows categories[i % 5].
        if (shouldUseInfiniteScroll) List(categories.size * 100) { categories[it % categories.size] } else categories
    }
    // categories is never empty here because the screen shows the carousel only after the empty
    // case. The modulo is therefore safe.
    val centerItemIndex = remember(listState, shouldUseInfiniteScroll, categories.size) {
        derivedStateOf {
            val info = listState.layoutInfo
            val center = info.viewportStartOffset + info.viewportSize.width / 2
            // Picks the visible item whose centre lies nearest the viewport centre. With a centre
            // at 500px, an item at offset 420 and size 180 has its centre at 510, a distance of
            // 10. When no items are visible the result is 0.
            val closest = info.visibleItemsInfo.minByOrNull { abs(it.offset + it.size / 2 - center) }?.index ?: 0
            // Maps a copy's position back to its category index.
            closest % categories.size
        }
    }
    val manualFocusIndex = remember { mutableStateOf(0) }
    // Brings the last chosen category back into view (in the middle copy of a wrapping list).
    LaunchedEffect(displayItems) {
        // size*100/2 is always a multiple of size, so the subtraction changes nothing and the
        // start stays aligned to category 0. With 5 categories and lastChosen 2, the target is 250
        // + 2 = 252, which shows category 2.
        val middle = if (shouldUseInfiniteScroll) displayItems.size / 2 - (displayItems.size / 2) % categories.size else 0
        manualFocusIndex.value = middle + lastChosen
        if (shouldUseInfiniteScroll) scrollToManualFocusItemWithOffset(listState, manualFocusIndex)
        else scrollToManualFocusItem(listState, manualFocusIndex)
    }
    LazyRow(
        state = listState,
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        modifier = Modifier.fillMaxWidth().onKeyEvent { event ->
            // The list follows the remote; focus still moves on by itself.
            if (event.type == KeyEventType.KeyDown) when (event.key) {
                // Acts only on key down. The handler returns false, so focus still moves to the
                // neighbouring card while the list scrolls.
                Key.DirectionRight -> scope.launch {
                    ScrollToNextCenterItem(listState, shouldUseInfiniteScroll, categories as List<Map<String, Any>>, centerItemIndex, displayItems as List<Map<String, Any>>).scroll()
                }
                Key.DirectionLeft -> scope.launch {
                    ScrollToPreviousCenterItem(listState, shouldUseInfiniteScroll, categories as List<Map<String, Any>>, centerItemIndex).scroll()
                }
            }
            false
        }
    ) {
        // The key lambda returns the position, because the same category appears once in every
        // copy.
        items(
            count = displayItems.size,
            key = ItemsIndexedKeyLambda({ index, _ -> index }, displayItems),
            contentType = ItemsIndexedContentType(displayItems)
        ) { index ->
            val category = displayItems[index]
            // Remembered per position, so each card keeps its own distance calculator.
            val distance = remember(index) { DistanceFromCenter(listState, density, index, itemWidth) }
            // Every copy of the centre category is raised, not only the visible one.
            val elevation = animateDpAsState(if (index % categories.size == centerItemIndex.value) 12.dp else 2.dp, label = "elevation")
            AdaptiveFocusableCard(
                onClick = { onChosen(index % categories.size) },
                isTV = isTV,
                modifier = Modifier.graphicsLayer {
                    // Distance is clamped to 1, so the scale runs from 1.0 at the centre through
                    // 0.925 at 0.5 down to 0.85. Because it is read inside the graphicsLayer
                    // block, scrolling updates the layer without recomposing the card.
                    val scale = 1f - 0.15f * minOf(1f, abs(distance()))
                    scaleX = scale
                    scaleY = scale
                }
            ) {
                // A category without an image passes "".
                with(CategoryCardBoxContent(itemWidth, 240.dp, elevation, category["image"]?.toString() ?: "")) { Content() }
                // The name is drawn over the bottom of the image through the card's BoxScope.
                Text(
                    category["name"]?.toString() ?: "", color = Color.White, fontWeight = FontWeight.Bold,
                    modifier = Modifier.align(Alignment.BottomCenter).padding(12.dp)
                )
            }
        }
    }
}

// One tab per category, the chosen one highlighted; the focus handler focuses and scrolls to it.
@Composable
private fun CategoryTabs(
    categories: List<Map<String, Any?>>, selected: Int, tabState: ScrollState, focusHandler: FocusHandler,
    isTV: Boolean, onChosen: (Int) -> Unit
) {
    // tabState is the same ScrollState the focus handler scrolls, so programmatic and manual
    // scrolling move the same row.
    Row(modifier = Modifier.horizontalScroll(tabState), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Tab positions equal category indices, which is how the view model's focus actions
        // address them.
        categories.forEachIndexed { index, category ->
            AdaptiveFocusableCard(
                onClick = { onChosen(index) },
                isTV = isTV,
                focusRequester = focusHandler.getFocusRequester(index),
                modifier = Modifier.background(if (index == selected) Color(0xFF154A9A) else Color.Transparent, RoundedCornerShape(8.dp))
            ) {
                // Only the background set above marks the chosen tab; the text itself looks the
                // same in every tab.
                Text(category["name"]?.toString() ?: "", color = Color.White, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
            }
        }
    }
}
