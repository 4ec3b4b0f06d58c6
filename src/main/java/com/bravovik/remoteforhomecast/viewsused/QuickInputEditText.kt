/*
 * An EditText whose input connection turns a one-character backward delete from the keyboard into
 * a DEL key down and up pair. This way key listeners also see deletes that some keyboards send
 * only as text edits, including on an empty field.
 */
package com.bravovik.remoteforhomecast.viewsused

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import androidx.appcompat.widget.AppCompatEditText

class QuickInputEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        // Wraps whatever the base class returns, even null. The true flag makes the wrapper
        // mutable.
        return DeleteKeyInputConnection(super.onCreateInputConnection(outAttrs))
    }

    // to detect deletions on an empty string
    inner class DeleteKeyInputConnection(connection: InputConnection?) : InputConnectionWrapper(connection, true) {
        override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
            // Only the single backspace case is rewritten. The && skips the up event if the down
            // event fails, and the result is true only when both succeed.
            return if (beforeLength == 1 && afterLength == 0) {
                sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) && sendKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))
            } else super.deleteSurroundingText(beforeLength, afterLength)
        }

        override fun sendKeyEvent(event: KeyEvent): Boolean {
            if (event.action == KeyEvent.ACTION_UP && event.keyCode == KeyEvent.KEYCODE_DEL) {
                // On DEL release with empty text, the text is set to an empty string again.
                if (text?.length == 0) {
                    setText("")
                }
            }
            return super.sendKeyEvent(event)
        }
    }
}
