package listeners

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.widget.AppCompatRadioButton
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.learnmore.LearnMoreActivityNew
import com.bravovik.remoteforhomecast.viewsused.IfYouNeedHelpView
import com.bravovik.remoteforhomecast.viewsused.SessionStateContainerView
import states.LearnMoreState
import states.LearnMoreStates

/** a touch on a mode button: checks it and hands the mode to the callback, unless it is already the mode */
class SessionModeListener(private val container: SessionStateContainerView) : (View) -> Unit {
    override fun invoke(view: View) {
        val state = view.tag as LearnMoreState
        if ((view as AppCompatRadioButton).isChecked) return
        container.binding.infraRedRB.isChecked = view == container.binding.infraRedRB
        container.binding.wifiConnectionRB.isChecked = view == container.binding.wifiConnectionRB
        container.callback?.onSessionStateChanged(state)
    }
}

/** "learn more" opens the explanation of the current mode */
class ConnectionModeTouchHandler(private val container: SessionStateContainerView) : (View) -> Unit {
    override fun invoke(view: View) {
        val state = LearnMoreStates.currentMode() ?: LearnMoreStates.availableModes().first()
        container.context.startActivity(Intent(container.context, LearnMoreActivityNew::class.java).putExtra("first_state", state))
    }
}

/** writes an email to support */
class HelpEmailAction(private val view: IfYouNeedHelpView) : View.OnClickListener {
    override fun onClick(v: View) {
        view.context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + view.context.getString(R.string.support_email))))
    }
}
