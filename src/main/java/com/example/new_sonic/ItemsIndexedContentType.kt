/*
 * Reads items[index], so an out-of-range index still throws, but always returns null.
 */
package com.example.new_sonic

class ItemsIndexedContentType(
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {

        items[index]
        return null

    }

}
