package com.example.new_sonic

/**
 * Wrapper lambda untuk memetakan key item berdasarkan index dan nilai.
 */

class ItemsIndexedKeyLambda(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * Adapts key(index, item) to an index-only lambda. The index must lie within items.
     */
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
