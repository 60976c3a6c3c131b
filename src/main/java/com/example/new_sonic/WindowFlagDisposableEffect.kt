/*
 * On disposal, clears the keep-screen-on flag from the window so the screen can turn off normally
 * again.
 */
package com.example.new_sonic

import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

class WindowFlagDisposableEffect(private val window : Window) : DisposableEffectResult {

    override fun dispose() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

}
