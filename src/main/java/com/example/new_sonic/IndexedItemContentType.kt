package com.example.new_sonic

// Maps an item index to the content type of the item at that index.
internal class IndexedItemContentType(
    private val contentType: Function1<Any, Any?>,
    private val items: List<Any>
) : Function1<Int, Any?> {
    /**
     * An index outside items throws before contentType is called.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
