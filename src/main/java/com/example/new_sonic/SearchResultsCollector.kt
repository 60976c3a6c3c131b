/*
 * Each emitted value is a list of visible lazy-grid items. When the last visible item nears the
 * end of the loaded results, the collector asks fetchMoreResults for the next page, reading the
 * query, page counter and flags from state it shares with the search code.
 */
package com.example.new_sonic

import androidx.compose.foundation.lazy.grid.LazyGridItemInfo
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.flow.FlowCollector

class SearchResultsCollector(
    private val searchResults: SnapshotStateList<Map<String, Any>>,
    private val isFetchingMore: MutableState<Boolean>,
    private val hasMoreResults: MutableState<Boolean>,
    private val isLoading: MutableState<Boolean>,
    private val searchText: MutableState<String>,
    private val ids: List<Int>,
    private val type: String,
    private val apiService: ApiService,
    private val page: MutableIntState
) : FlowCollector<List<LazyGridItemInfo>> {

    /**
     * For example, with 20 loaded results, a last visible index of 15 triggers a fetch, since 15
     * >= 20 - 5, but 14 does not. With fewer than five results, any visible item qualifies.
     */
    override suspend fun emit(value: List<LazyGridItemInfo>) {
        // Load the next page once the last visible item is within five items of the end
        if (value.isNotEmpty() &&
            value.last().index >= searchResults.size - 5 &&
            !isFetchingMore.value &&
            hasMoreResults.value &&
            !isLoading.value
        ) {
            // The call is awaited inside emit, so this collector handles no further emissions
            // until it returns.
            fetchMoreResults(
                searchText.value,
                ids,
                type,
                apiService,
                page,
                searchResults,
                hasMoreResults,
                isFetchingMore
            )
        }
    }
}
