/*
 * Builds styled text for a TextView from a string whose bracketed parts are marked, setting one
 * colour span on each part and a bold span on each bracketed part.
 */
package ui

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.TextView

object TextStyler {

    /**
     * Sets [text] in [color1]; its [bracketed] parts show in [color2] and bold, without the
     * brackets.
     */
    fun applyStyle(textView: TextView, regularTypeface: Typeface?, text: String, boldTypeface: Typeface?, color1: Int, color2: Int) {
        regularTypeface?.let { textView.typeface = it }
        val styled = SpannableStringBuilder()
        // The pattern cuts the text into bracketed parts, runs without an open bracket, and lone
        // open brackets with no closing one, which stay plain; "Tap [OK] now" gives "Tap ", then
        // "OK" in color2, then " now".
        Regex("\\[([^]]*)]|[^\\[]+|\\[").findAll(text).forEach { part ->
            val bold = part.groups[1]?.value
            val start = styled.length
            styled.append(bold ?: part.value)
            val color = if (bold != null) color2 else color1
            styled.setSpan(ForegroundColorSpan(color), start, styled.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Only the typeface's style flags are used here, not its font.
            if (bold != null) styled.setSpan(StyleSpan(boldTypeface?.style ?: Typeface.BOLD), start, styled.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = styled
    }
}
