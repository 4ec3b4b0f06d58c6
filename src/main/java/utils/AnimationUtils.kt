/*
 * Helpers for view animations, the status bar and styled text. pulse and animateConstraint drive
 * an animator or a transition on one view. applyStyle first lets TextStyler colour and bold the
 * bracketed parts, and then gives those same parts their own size.
 */
package utils

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import ui.TextStyler

object AnimationUtils {

    /** grows and shrinks the view, one pulse per [duration] ms, for as long as it lives */
    fun pulse(view: View, duration: Long) {
        ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.2f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.2f)
        ).apply {
            // With REVERSE each half grows or shrinks, so a duration of 1000 gives 500 ms up and
            // 500 ms down.
            this.duration = duration / 2
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
        }.start()
    }

    fun makeStatusBarTransparent(activity: Activity) {
        // The layout flags let the content draw under the status bar, which the transparent colour
        // then shows through.
        activity.window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        activity.window.statusBarColor = Color.TRANSPARENT
    }

    /** sets [text] with its [bracketed] parts in the bold typeface, colour and size */
    fun applyStyle(
        textView: TextView, text: String, textSize: Float, regularTypeface: Typeface, boldTypeface: Typeface,
        boldColor: Int, boldSize: Int, regularColor: Int, gravity: Int
    ) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        textView.gravity = gravity
        TextStyler.applyStyle(textView, regularTypeface, text, boldTypeface, regularColor, boldColor)
        // The StyleSpans that TextStyler set cover exactly the bracketed parts, so their ranges
        // get the bold size; AbsoluteSizeSpan built this way is in pixels.
        val styled = SpannableStringBuilder(textView.text)
        styled.getSpans(0, styled.length, StyleSpan::class.java).forEach {
            styled.setSpan(AbsoluteSizeSpan(boldSize), styled.getSpanStart(it), styled.getSpanEnd(it), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = styled
    }

    /**
     * Moves the view's side [a] onto the parent's side [parentSide] (ConstraintSet sides), frees
     * its side [b] and animates the move.
     */
    fun animateConstraint(view: View, a: Int, b: Int, parent: ConstraintLayout, parentSide: Int, margin: Int, duration: Long, @Suppress("UNUSED_PARAMETER") onEnd: (() -> Unit)?) {
        val set = ConstraintSet()
        set.clone(parent)
        // Side b is cleared so it no longer pulls against the new link on side a.
        set.clear(view.id, b)
        set.connect(view.id, a, ConstraintSet.PARENT_ID, parentSide, margin)
        // The transition must begin before applyTo, so that the bounds change is recorded and
        // animated over duration.
        TransitionManager.beginDelayedTransition(parent, ChangeBounds().setDuration(duration))
        set.applyTo(parent)
    }
}
