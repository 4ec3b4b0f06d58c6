/*
 * Extension helpers for views and activities: clipping corners, fading the background colour,
 * hiding the keyboard, and releasing a pressed strip item.
 */
package utils

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Outline
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewOutlineProvider
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import stripitems.StripItemsListAdapter
import touch.animateRelease

/** clips the view to a rectangle with corners of [radius] */
fun View.roundCorners(radius: Float) {
    outlineProvider = object : ViewOutlineProvider() {
        // The outline is worked out from the view's size each time it is asked for, so it follows
        // later resizes.
        override fun getOutline(view: View, outline: Outline) = outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
    clipToOutline = true
}

/** animates the background to the colour [colorRes], keeps it and runs [onEnd] */
fun View.animateBackgroundColor(@ColorRes colorRes: Int, onEnd: (() -> Unit)?) {
    // A background that is not a plain colour starts the fade from 0, which is fully transparent.
    val from = (background as? ColorDrawable)?.color ?: 0
    val to = ContextCompat.getColor(context, colorRes)
    ValueAnimator.ofArgb(from, to).apply {
        duration = 250
        addUpdateListener { setBackgroundColor(it.animatedValue as Int) }
        addListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: android.animation.Animator) {
                // The end colour is set again, so the view ends on it exactly even if the last
                // frame stopped short.
                setBackgroundColor(to)
                onEnd?.invoke()
            }
        })
    }.start()
}

fun Activity.dismissKeyboard() {
    // With nothing focused, the decor view's window token is used instead.
    val view = currentFocus ?: window.decorView
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
}

/** after the press of a strip item: releases it */
class ShowItemAction(private val type: Int, private val vh: StripItemsListAdapter.ViewHolder) : () -> Unit {
    override fun invoke() {
        if (type == 1) vh.viewBinding.root.animateRelease()
    }
}
