/*
 * Suspending callable that passes its fixed type and categories, which may be null, to
 * saveCategoryOrder.
 */
package com.example.new_sonic

import android.content.Context

class SettingsCategoryOrderSaver(
    private val context: Context,
    private val type: String,
    private val categories: List<Map<String, Any?>>?
) {
    suspend operator fun invoke() {
        saveCategoryOrder(context, type, categories)
    }
}
