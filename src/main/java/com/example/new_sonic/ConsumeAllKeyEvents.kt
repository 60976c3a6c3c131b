/*
 * Key handler returning true for every event, so each counts as consumed.
 */
package com.example.new_sonic

import androidx.compose.ui.input.key.KeyEvent

// Consumes every key event.
internal object ConsumeAllKeyEvents : Function1<KeyEvent, Boolean> {
    override fun invoke(keyEvent: KeyEvent): Boolean = true
}
