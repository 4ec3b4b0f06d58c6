package headset

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** tells its callback the headset jack's state (1 plugged, 0 unplugged) */
class HeadsetReceiver : BroadcastReceiver() {

    var callback: ((Int) -> Unit)? = null

    override fun onReceive(context: Context, intent: Intent) {
        callback?.invoke(intent.getIntExtra("state", 0))
    }

    companion object {
        val instance = HeadsetReceiver()
    }
}
