package touch

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Presses the view on touch down and runs the action [delay] seconds after the touch is released
 * on the view.
 */
class DelayedTouchListener(
    val action: (View) -> Unit,
    val delay: Float = 0.1f,
    @Suppress("UNUSED_PARAMETER") extra: Int = 0
) : View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> v.animatePress()
            MotionEvent.ACTION_UP -> {
                v.animateRelease()
                v.postDelayed({ action(v) }, (delay * 1000).toLong())
            }
            MotionEvent.ACTION_CANCEL -> v.animateRelease()
        }
        return true
    }
}
