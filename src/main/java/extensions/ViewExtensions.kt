package extensions

import android.app.Activity
import android.graphics.Color
import android.view.View

/** fades the view out, runs [onFadeOut], fades it back in and runs [onFadeIn] */
fun View.fadeOutAndIn(onFadeOut: (() -> Unit)? = null, onFadeIn: (() -> Unit)? = null) {
    animate().alpha(0f).setDuration(250).withEndAction {
        onFadeOut?.invoke()
        animate().alpha(1f).setDuration(250).withEndAction { onFadeIn?.invoke() }.start()
    }.start()
}

fun Activity.removeWindowColor() {
    window.setBackgroundDrawable(null)
    window.statusBarColor = Color.TRANSPARENT
}
