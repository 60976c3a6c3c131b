package com.example.new_sonic

// Default per-item value for the grid's items: none
object SubcategoryGridItemKey : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so no item gets a distinct value.
     */
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
