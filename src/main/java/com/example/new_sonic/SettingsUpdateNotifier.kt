/*
 * Suspending wrapper that only calls onSettingsUpdated when invoked.
 */
package com.example.new_sonic

class SettingsUpdateNotifier(
    private val onSettingsUpdated: () -> Unit
) {
    suspend operator fun invoke() {
        onSettingsUpdated()
    }
}
