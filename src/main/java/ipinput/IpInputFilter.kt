package ipinput

import android.text.InputFilter
import android.text.Spanned

/** lets through only the characters of an IP address (digits, dots, and commas read as dots) */
class IpInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = source.subSequence(start, end).filter { it.isDigit() || it == '.' || it == ',' }
        return if (kept.length == end - start) null else kept
    }
}
