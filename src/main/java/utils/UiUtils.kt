package utils

import android.app.Activity
import android.graphics.Color
import android.view.View

object UiUtils {

    /** spins the view around for [durationMs] */
    fun playAnimation(view: View, durationMs: Long) {
        view.animate().rotationBy(360f * (durationMs / 1000)).setDuration(durationMs).start()
    }

    /** a transparent status bar with dark icons over the screen's light background */
    fun applyWindowStyle(activity: Activity) {
        activity.window.statusBarColor = Color.TRANSPARENT
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
