package extensions

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import ui.TextStyler

/** makes the view visible and fades it in */
fun View.fadeIn() {
    if (visibility != View.VISIBLE) alpha = 0f
    visibility = View.VISIBLE
    animate().alpha(1f).setDuration(250).setListener(null).start()
}

/** fades the view out, then gives it [endVisibility] and runs [onEnd] */
fun View.fadeOut(duration: Long = 250L, endVisibility: Int = View.GONE, onEnd: (() -> Unit)? = null) {
    animate().alpha(0f).setDuration(duration).withEndAction {
        visibility = endVisibility
        onEnd?.invoke()
    }.start()
}

/** sets the text with its [bracketed] parts emphasised */
fun TextView.applyStyledText(text: String) {
    TextStyler.applyStyle(this, null, text, Typeface.DEFAULT_BOLD, currentTextColor, currentTextColor)
}

fun localizedString(context: Context, @StringRes id: Int): String = context.getString(id)

/** turns each pair's text, where the text holds it, into a link that runs the pair's listener */
fun TextView.makeLinks(linkColor: Int, underline: Boolean, typeface: Typeface, vararg links: Pair<String, View.OnClickListener>) {
    val spannable = SpannableString(text)
    for ((label, listener) in links) {
        val start = text.indexOf(label)
        if (start < 0) continue
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = listener.onClick(widget)

            override fun updateDrawState(ds: TextPaint) {
                ds.color = linkColor
                ds.isUnderlineText = underline
                ds.typeface = typeface
            }
        }, start, start + label.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    text = spannable
    movementMethod = LinkMovementMethod.getInstance()
}
