package touch

import android.view.View

/** shrinks the view a little, then runs the action */
fun View.animatePress(action: (() -> Unit)? = null) {
    animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).withEndAction { action?.invoke() }.start()
}

fun View.animateRelease() {
    animate().scaleX(1f).scaleY(1f).setDuration(100).start()
}
