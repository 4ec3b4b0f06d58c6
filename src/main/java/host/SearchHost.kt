package host

import android.app.Activity
import androidx.constraintlayout.widget.ConstraintLayout

/** the screen a device search reports to */
interface SearchHost {
    val root: ConstraintLayout?
    val mode: Int
    fun getHostActivity(): Activity
    fun onDeviceListCleared()
    fun onConnectionIdle()
    fun onNetworkDisconnected()

    object Registry {
        /** the search screen showing now */
        var current: SearchHost? = null
            private set

        fun setHost(host: SearchHost) {
            current = host
        }
    }
}
