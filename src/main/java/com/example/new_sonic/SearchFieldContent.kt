/*
 * A single-line Compose search field, implemented as a class that is itself a composable BoxScope
 * lambda, writes every keystroke into the caller's searchText and restarts a one-second debounce
 * coroutine. When the delay finishes without another keystroke, the coroutine resets the shared
 * result list and paging state. It then either stops there for empty text or calls fetchResults
 * for the new query, with isLoading raised around the call. All this state is owned by the caller
 * and passed in, so other code holding the same instances sees every change.
 */
package com.example.new_sonic

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Each keystroke cancels the Job stored in debounceJob, so coroutineScope must still be active
 * when typing happens. For example, typing "a" then "b" within a second cancels the first job
 * during its delay, and only "ab" reaches the search.
 */
class SearchFieldContent(
    private val searchText: MutableState<String>,
    private val focusRequester: FocusRequester,
    private val keyboardController: SoftwareKeyboardController?,
    private val coroutineScope: CoroutineScope,
    private val ids: List<Int>,
    private val type: String,
    private val apiService: ApiService,
    private val debounceJob: MutableState<Job?>,
    private val searchResults: SnapshotStateList<Map<String, Any>>,
    private val page: MutableIntState,
    private val hasMoreResults: MutableState<Boolean>,
    private val isLoading: MutableState<Boolean>
) : @Composable (BoxScope) -> Unit {

    @Composable
    override fun invoke(scope: BoxScope) {
        // The field shows searchText.value, so text appears on screen only because onValueChange
        // writes the new value back before launching the debounce.
        TextField(
            value = searchText.value,
            onValueChange = { newValue ->
                searchText.value = newValue
                debounceJob.value?.cancel()
                debounceJob.value = coroutineScope.launch {
                    // Debounce typing before starting a new search
                    delay(1000L)
                    // Cleared text drops the results without a request. Paging state is reset so
                    // the next query starts from page one, and a search cancelled mid-fetch no
                    // longer holds isLoading.
                    if (newValue.isEmpty()) {
                        isLoading.value = false
                        searchResults.clear()
                        page.value = 1
                        hasMoreResults.value = true
                    } else {
                        // isLoading is raised before the list is cleared, so anything that checks
                        // it, such as SearchResultsCollector when given the same state, does not
                        // start a page fetch against the emptied list.
                        isLoading.value = true
                        // Clearing and resetting page and hasMoreResults before the call means
                        // fetchResults starts from page one, and anything it adds is not appended
                        // to the previous query's results.
                        searchResults.clear()
                        page.value = 1
                        hasMoreResults.value = true
                        fetchResults(newValue, ids, type, apiService, page, searchResults, hasMoreResults)
                        // This line runs only after the suspending fetchResults returns. If a
                        // newer keystroke cancels this job during the fetch, it never runs, and
                        // the empty-text branch or the next search resets isLoading instead.
                        isLoading.value = false
                    }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(60.dp)
                .focusRequester(focusRequester)
                .clip(RoundedCornerShape(16.dp)),
            textStyle = LocalTextStyle.current.copy(color = Color.White),
            placeholder = { Text("Search...", style = TextStyle(color = Color(0xFFc491ef))) },
            leadingIcon = {
                Icon(
                    Icons.Default.Search,
                    contentDescription = null,
                    tint = Color(0xFFc491ef)
                )
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(
                onDone = { keyboardController?.hide() }
            ),
            singleLine = true,
            colors = TextFieldDefaults.colors(
                cursorColor = Color.White,
                focusedTextColor = Color.White,
                focusedContainerColor = Color(0xFF494545).copy(alpha = 0.8f),
                unfocusedContainerColor = Color(0xFF494545).copy(alpha = 0.8f),
                unfocusedTextColor = Color.White,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent
            )
        )
    }
}
