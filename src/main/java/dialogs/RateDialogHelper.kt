/*
 * Shows a one-button rating dialog over the activity's content view; its button opens the store
 * listing for this app's package name.
 */
package dialogs

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import com.bravovik.remoteforhomecast.R

object RateDialogHelper {

    /** asks the user to rate the app; its button opens the app's store page */
    fun show(activity: Activity, listener: (() -> Unit)?) {
        val dialog = DialogFactory.createDialog(activity, R.string.rate_title, R.drawable.illu_rate, R.string.rate_now) {
            val page = "details?id=" + activity.packageName
            try {
                // The market scheme targets an installed store app; if no activity handles it,
                // ActivityNotFoundException falls back to the same page on the web.
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://$page")))
            } catch (e: ActivityNotFoundException) {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/$page")))
            }
            // Runs only after one of the store intents has started.
            listener?.invoke()
        }
        DialogShower.show(dialog, activity.findViewById<ViewGroup>(android.R.id.content))
    }
}
