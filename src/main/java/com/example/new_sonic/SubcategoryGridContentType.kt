package com.example.new_sonic

// Content type for the grid's items: none
object SubcategoryGridContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so no item gets a distinct value.
     */
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
