/*
 * Connects the grid-size dropdown to the view model. The current size and open flag are read from
 * the two states passed in, and a selection is sent to the view model before the menu is closed.
 */
package com.example.new_sonic

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class GridSizeDropdown(
    private val viewModel: CategoriesViewModel,
    private val currentGridSizeState: MutableState<GridSize>,
    private val dropdownExpandedState: MutableState<Boolean>
) : @Composable (BoxScope) -> Unit {
    @Composable
    override fun invoke(boxScope: BoxScope) {
        // Reading both states here makes this composable recompose whenever either one changes.
        val currentSize = currentGridSizeState.value
        val expanded = dropdownExpandedState.value

        DropdownMenuButton(
            currentGridSize = currentSize,
            onGridSizeSelected = { newSize ->
                viewModel.setGridSize(newSize)
                dropdownExpandedState.value = false
            },
            expanded = expanded,
            onExpandedChange = { dropdownExpandedState.value = it }
        )
    }
}
