/*
 * Click handler that sets selectedIndex to the subcategory's position in the list, or -1 if it is
 * absent, and then calls onSubcategoryTap with itemId and itemName.
 */
package com.example.new_sonic

import androidx.compose.runtime.MutableState

class SubcategoryItemTapAction(
    private val subcategories: List<Map<String, Any>>,
    private val subcategory: Map<String, Any>,
    private val onSubcategoryTap: (Int, String) -> Unit,
    private val itemId: Int,
    private val itemName: String,
    private val selectedIndex: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        selectedIndex.value = subcategories.indexOf(subcategory)
        onSubcategoryTap(itemId, itemName)
    }
}
