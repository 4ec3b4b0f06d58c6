package extensions

import android.view.View

/** slides the view up and out, then hides it */
fun View.slide() {
    animate().translationY(-height.toFloat()).alpha(0f).setDuration(250).withEndAction {
        visibility = View.GONE
        translationY = 0f
    }.start()
}
