package com.bravovik.remoteforhomecast.manualconnection

import android.os.SystemClock
import android.view.View

/**
 * A click listener that ignores a second click within a second of the first.
 */
fun View.onSafeClick(action: (View) -> Unit) {
    var lastClick = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClick >= 1000) {
            lastClick = now
            action(it)
        }
    }
}
