package keyboarddialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.viewbinding.ViewBinding
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.viewsused.QuickInputEditText
import dialogs.DialogShower

class KeyboardDialogBinding(override val root: View) : ViewBinding {
    val inputText: QuickInputEditText = root.findViewById(R.id.inputText)
}

/** the keyboard: text typed here goes to the TV */
class DialogDisplayModel(context: Context) :
    DialogShower<KeyboardDialogBinding>(context, R.layout.dialog_keyboard, ::KeyboardDialogBinding) {

    /** on each change: the text before, the text typed (empty for a deletion) and the whole text */
    fun setUserOnTextChange(listener: (previous: String, newKey: String, fullString: String) -> Unit) {
        binding.inputText.addTextChangedListener(object : TextWatcher {
            private var previous = ""

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                previous = s.toString()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                listener(previous, s.subSequence(start, start + count).toString(), s.toString())
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }
}
