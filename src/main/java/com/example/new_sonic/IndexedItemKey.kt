package com.example.new_sonic

// Maps an item index to the key of the item at that index.
internal class IndexedItemKey(
    private val key: Function1<Any, Any>,
    private val items: List<Any>
) : Function1<Int, Any> {
    /**
     * An index outside items throws before key is called.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
