/*
 * Two dialogs for the smart-TV link. On confirm, the disconnect dialog closes the session on an IO
 * coroutine, clears the shared session at once so that no screen sends on it, and returns to the
 * home screen. The failed-connection dialog binds its layout through a hand-built binding. It lets
 * its owner set each button's action and update the progress bar and the message.
 */
package connectiondialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.bravovik.remoteforhomecast.App
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.remoteselect.RemoteSelectActivity
import dialogs.DialogShower
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import simpledialog.DialogModel

/** asks to disconnect from the TV; confirming disconnects and goes to the home screen */
class DisconnectDialog(context: Context) : DialogModel(context) {
    init {
        binding.message.setText(R.string.disconnect_question)
        binding.illustration.setImageResource(R.drawable.illu_disconnect)
        binding.positiveBtn.setText(R.string.disconnect)
        binding.negativeBtn.setText(R.string.cancel)
        binding.negativeBtn.visibility = View.VISIBLE
        // The disconnect runs on a new scope that is not tied to this dialog, so it keeps going
        // after the activity finishes. The context must be an Activity, or the cast at the end
        // throws.
        onPositive = {
            App.smartSession?.let { session -> CoroutineScope(Dispatchers.IO).launch { session.disconnect() } }
            App.smartSession = null
            context.startActivity(Intent(context, RemoteSelectActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
            (context as Activity).finish()
        }
    }
}

/**
 * Each view is looked up once by id from the inflated root when the binding is constructed.
 */
class FailedConnectionBinding(override val root: View) : ViewBinding {
    val deviceNameText: TextView = root.findViewById(R.id.deviceNameText)
    val deviceAddressText: TextView = root.findViewById(R.id.deviceAddressText)
    val loadingLinesAnimation: ProgressBar = root.findViewById(R.id.loadingLinesAnimation)
    val errorText: TextView = root.findViewById(R.id.errorText)
    val backBtn: Button = root.findViewById(R.id.backBtn)
    val cancelBtn: Button = root.findViewById(R.id.cancelBtn)
    val tryAgainBtn: Button = root.findViewById(R.id.tryAgainBtn)
}

/** the link to the TV was lost: the TV, the reconnection's progress and its error */
class FailedConnectionDialog(context: Context) :
    DialogShower<FailedConnectionBinding>(context, R.layout.dialog_failed_connection, ::FailedConnectionBinding) {

    fun setUserOnBackBtnClick(action: () -> Unit) = binding.backBtn.setOnClickListener { action() }

    fun setUserOnCancelBtnClick(action: () -> Unit) = binding.cancelBtn.setOnClickListener { action() }

    fun setUserOnTryAgainBtnClick(action: () -> Unit) = binding.tryAgainBtn.setOnClickListener { action() }

    /**
     * progress sets the bar's value, and text replaces the message below it.
     */
    fun updateProgress(progress: Int, text: String) {
        binding.loadingLinesAnimation.progress = progress
        binding.errorText.text = text
    }
}
