package com.bravovik.remoteforhomecast.manualconnection

import android.os.SystemClock
import android.view.View

/**
 * A click listener that ignores a second click within a second of the first.
 */
fun View.onSafeClick(action: (View) -> Unit) {
    var lastClick: Long? = null
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastClick.let { it == null || now - it >= 1000 }) {
            lastClick = now
            action(it)
        }
    }
}
