package com.example.new_sonic

import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.AnnotatedString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertTrue
import org.junit.Test

class SearchPageTest : AppTestBase() {
    private fun type(text: String) = rule.onNode(hasSetTextAction()).performTextReplacement(text)

    @Test
    fun queryShowsResultsPagesAndEmptyMessage() {
        seedLogin()
        navigate("search/movies")
        type("harbor")
        waitForText("Iron Harbor")
        // The stand-in trims the query, so a blank one matches all 12 movies: the 11th and 12th
        // come from page 2, fetched when the grid's end shows.
        type(" ")
        waitForText("Iron Harbor")
        waitForText("Moon Puppies")
        type("zzz")
        waitForText("No results found.")
        rule.onNode(hasSetTextAction()).performTextClearance()
        advance(1500)
        assertTrue(rule.onAllNodes(androidx.compose.ui.test.hasText("No results found.")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun clearingTheTextWhileASearchRunsDropsTheSpinner() {
        seedLogin()
        navigate("search/movies")
        val setText = rule.onNode(hasSetTextAction()).fetchSemanticsNode().config[SemanticsActions.SetText].action!!
        setText(AnnotatedString("harbor"))
        // The search empties the old results just before it sends its request: the text is
        // cleared in the next task, while the request waits for its reply.
        var cleared = false
        val observer = Snapshot.registerGlobalWriteObserver { written ->
            if (written is SnapshotStateList<*> && !cleared) {
                cleared = true
                CoroutineScope(effects).launch { setText(AnnotatedString("")) }
            }
        }
        rule.mainClock.advanceTimeBy(2_500)
        observer.dispose()
        assertTrue(rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty())
    }
}
