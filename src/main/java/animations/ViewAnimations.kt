package animations

import android.view.View

object ViewAnimations {

    /** shows the view with [startVisibility], fades it out, gives it [endVisibility] and runs [onEnd] */
    fun fadeOut(startVisibility: Int, endVisibility: Int, duration: Long, view: View, onEnd: () -> Unit) {
        view.visibility = startVisibility
        view.animate().alpha(0f).setDuration(duration).withEndAction {
            view.visibility = endVisibility
            onEnd()
        }.start()
    }

    /** shrinks the view away, hides it and runs [listener] */
    fun animateOut(view: View, listener: (() -> Unit)? = null) {
        view.animate().alpha(0f).scaleX(0.8f).scaleY(0.8f).setDuration(250).withEndAction {
            view.visibility = View.GONE
            listener?.invoke()
        }.start()
    }
}
