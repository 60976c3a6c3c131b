/*
 * Suspending callable that saves its fixed id through saveSelectedUrl.
 */
package com.example.new_sonic

import android.content.Context

class SettingsUrlSaver(
    private val context: Context,
    private val id: Int
) {
    suspend operator fun invoke() {
        saveSelectedUrl(context, id)
    }
}
