/*
 * Opens the help video link from the string resources in whichever app handles ACTION_VIEW for it,
 * using the help view's context.
 */
package help

import android.content.Intent
import android.net.Uri
import android.view.View
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.viewsused.IfYouNeedHelpView

/** opens the help video ([type] 1: how to connect) */
class HelpClickHandler(@Suppress("UNUSED_PARAMETER") type: Int, private val view: IfYouNeedHelpView) : View.OnClickListener {
    override fun onClick(v: View) {
        view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(view.context.getString(R.string.help_video_url))))
    }
}
