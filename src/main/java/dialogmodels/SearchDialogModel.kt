package dialogmodels

import android.content.Context
import com.bravovik.remoteforhomecast.R
import simpledialog.DialogModel

/** the hint to point the jack emitter at the TV */
class SearchDialogModel(context: Context) : DialogModel(context) {

    var userOnOkClick: (() -> Unit)? = null

    init {
        binding.message.setText(R.string.dialog_search_hint)
        binding.illustration.setImageResource(R.drawable.illu_add_input)
        onPositive = { userOnOkClick?.invoke() }
    }
}
