package label

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import androidx.appcompat.widget.AppCompatTextView

/** one line of instructions: regular text with bold parts */
class InstructionalLabel(context: Context) : AppCompatTextView(context) {
    var boldTypeface: Typeface = Typeface.DEFAULT_BOLD
    var regularTypeface: Typeface = Typeface.DEFAULT
    var boldColor: Int = Color.BLACK
    var regularColor: Int = Color.BLACK

    /** [multiplier] times the normal line height */
    fun setLineSpacing(multiplier: Float) = setLineSpacing(0f, multiplier)
}
