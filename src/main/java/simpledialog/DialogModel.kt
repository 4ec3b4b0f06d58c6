/*
 * Shows an illustrated message with two buttons, built on DialogShower. The binding finds the
 * illustration, message and both buttons in dialog_simple. Clicks pass 1 or 2 to DialogShower's
 * onButton. onConfirm and onCancel call dismiss() before running the caller's onPositive or
 * onNegative.
 */
package simpledialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.bravovik.remoteforhomecast.R
import dialogs.DialogShower

/**
 * Each lookup must succeed, so dialog_simple needs all four ids.
 */
class DialogModelBinding(override val root: View) : ViewBinding {
    val illustration: ImageView = root.findViewById(R.id.illustration)
    val message: TextView = root.findViewById(R.id.message)
    val positiveBtn: Button = root.findViewById(R.id.positiveBtn)
    val negativeBtn: Button = root.findViewById(R.id.negativeBtn)
}

/** an illustrated message with an OK button and an optional second button */
open class DialogModel(context: Context) : DialogShower<DialogModelBinding>(context, R.layout.dialog_simple, ::DialogModelBinding) {

    /**
     * Set by the caller. While null, a button just dismisses.
     */
    var onPositive: (() -> Unit)? = null
    var onNegative: (() -> Unit)? = null

    init {
        binding.positiveBtn.setOnClickListener { onButton(1) }
        binding.negativeBtn.setOnClickListener { onButton(2) }
    }

    override fun onConfirm() {
        dismiss()
        onPositive?.invoke()
    }

    override fun onCancel() {
        dismiss()
        onNegative?.invoke()
    }
}
