/*
 * On disposal, releases the wake lock only if it is still held, because releasing an unheld wake
 * lock throws.
 */
package com.example.new_sonic

import android.os.PowerManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class WakeLockDisposableEffect(private val wakeLock : MutableState<PowerManager.WakeLock?>) :
    DisposableEffectResult {

    override fun dispose() {
        if (wakeLock.value?.isHeld == true) {
            wakeLock.value?.release()
        }
    }

}
