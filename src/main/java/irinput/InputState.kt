package irinput

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.OrientationEventListener

/** the IR-input remote, as its ads and hints see it */
interface InputAdListener {
    fun markInterAdSeen()
    fun onInterAdFinished()
    fun hasNoActiveDialog(): Boolean
    fun showInterAd()
    fun popIRSearchDialog()
    fun popMissingIRDialog()
}

/** key presses counted for the hints and ads; an emitter in the headset jack lets keys through */
class InputState(var listener: InputAdListener?) {
    var count = 0
    var bypassAds = false
    var maxPowerWithoutInput = 1
    var receiverRegistered = false

    /** the headset jack's state: 1 plugged, 0 unplugged */
    val headsetPlugCallback: (Int) -> Unit = { state -> bypassAds = state == 1 }
}

class OrientationHelper {
    var orientationListener: OrientationHelperListener? = null
}

/** turns the screen upside down when the phone is, so the jack can point at the TV */
class OrientationHelperListener(private val activity: Activity, @Suppress("UNUSED_PARAMETER") helper: OrientationHelper) :
    OrientationEventListener(activity) {
    override fun onOrientationChanged(orientation: Int) {
        if (orientation == ORIENTATION_UNKNOWN) return
        activity.requestedOrientation = if (orientation in 135..225) ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
        else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}
