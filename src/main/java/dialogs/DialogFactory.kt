/*
 * Builds DialogModel instances. createDialog fills the message, illustration and positive button,
 * and create adds a visible negative button on top of that.
 */
package dialogs

import android.content.Context
import android.view.View
import simpledialog.DialogModel

/** illustrated message dialogs with one or two buttons */
object DialogFactory {

    /**
     * Only sets the dialog up; the caller must still show it, for example through
     * DialogShower.show.
     */
    fun createDialog(context: Context, title: Int, illustration: Int, buttonText: Int, onAction: () -> Unit): DialogModel =
        DialogModel(context).apply {
            binding.message.setText(title)
            binding.illustration.setImageResource(illustration)
            binding.positiveBtn.setText(buttonText)
            onPositive = onAction
        }

    fun create(
        context: Context, message: Int, userPositiveText: Int, userPositive: () -> Unit,
        userNegativeText: Int, userNegative: () -> Unit, illustration: Int
    ): DialogShower<*> = createDialog(context, message, illustration, userPositiveText, userPositive).apply {
        // The negative button is made visible only here, so dialogs from createDialog keep the
        // layout's own visibility for it.
        binding.negativeBtn.visibility = View.VISIBLE
        binding.negativeBtn.setText(userNegativeText)
        onNegative = userNegative
    }
}
