/*
 * Builds each item's key by passing its index and its item to key.
 */
package com.example.new_sonic

class ItemsIndexedKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = key(index, items[index])

}
