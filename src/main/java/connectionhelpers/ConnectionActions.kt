package connectionhelpers

import android.content.Intent
import android.view.View
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.connect.ConnectionActivity
import com.bravovik.remoteforhomecast.onlinecontainer.types.smart.SmartOnlineContainerActivity
import session.ConnectionState

/** a tap on the icon: closes the screen once connected, else cancels the attempt */
class ConnectTouchHandler(private val activity: ConnectionActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        if (activity.viewModel.state.value != ConnectionState.Connected) {
            activity.viewModel.state.removeObserver(activity.statusObserver)
        }
        activity.finish()
    }
}

/** while the icon is hidden after connecting: shows the connected icon and opens the smart remote */
class ConnectedIconAction(private val activity: ConnectionActivity) : () -> Unit {
    override fun invoke() {
        activity.binding.iv.setImageResource(R.drawable.illu_connected)
        activity.startActivity(Intent(activity, SmartOnlineContainerActivity::class.java))
    }
}
