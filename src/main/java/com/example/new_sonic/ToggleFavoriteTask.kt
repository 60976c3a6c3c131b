/*
 * Flips an item's favorite status, both in Compose state and in the private "AppPrefs"
 * preferences, which keep one string set of ids per lowercased item type.
 */
package com.example.new_sonic

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState

class ToggleFavoriteTask(
    private val context: Context,
    private val itemType: String,
    private val itemId: Int,
    private val isFavorite: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        val prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        val favoriteKey = itemType.lowercase()
        // The stored set is copied before changes because the set returned by getStringSet should
        // not be modified in place.
        val favorites = prefs.getStringSet(favoriteKey, emptySet())?.toMutableSet() ?: mutableSetOf()
        val idStr = itemId.toString()
        if (isFavorite.value) {
            favorites.remove(idStr)
            isFavorite.value = false
        } else {
            favorites.add(idStr)
            isFavorite.value = true
        }
        Log.d("FavoritesLoader", "Movies: $favorites")
        Log.d("FavoritesLoader", "Movies: ${itemType.lowercase()}")
        // apply() saves in the background, after the state has already been flipped.
        prefs.edit().putStringSet(itemType.lowercase(), favorites).apply()
    }
}
