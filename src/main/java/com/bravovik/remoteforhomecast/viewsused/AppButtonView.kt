/*
 * A button that reads three custom attributes, rounds its corners on every draw, shows half
 * opacity while disabled and plays press and release animations on touch.
 */
package com.bravovik.remoteforhomecast.viewsused

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import com.bravovik.remoteforhomecast.R
import touch.animatePress
import touch.animateRelease
import utils.roundCorners
import kotlin.math.min

class AppButtonView(context: Context, attrs: AttributeSet) : androidx.appcompat.widget.AppCompatButton(context, attrs) {

    private var circular: Boolean = false
    /**
     * -0f means no rounding. Float equality treats 0f and -0f as equal, so a radius of 0 also
     * skips rounding.
     */
    private var cornerRadius: Float

    init {
        cornerRadius = -0f
        setStyle(attrs)
    }

    private fun setStyle(attrs: AttributeSet) {
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.AppButtonView, 0, 0)

        try {
            if (a.getBoolean(R.styleable.AppButtonView_abvIsCircular, false)) {
                circular = true
            }
            // If the attribute is absent, the -0f sentinel remains.
            cornerRadius = a.getDimension(R.styleable.AppButtonView_abvCornerRadius, -0f)
            // This goes through the overridden setEnabled, so alpha is set from XML as well.
            isEnabled = a.getBoolean(R.styleable.AppButtonView_abvEnabled, true)
        } finally {
            // The typed array is returned in finally even when a lookup throws.
            a.recycle()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (circular && canvas != null) {
            // A circular button overrides any XML radius with half its shorter side on every draw;
            // a 120×80 button gets 40.
            cornerRadius = min(measuredWidth, measuredHeight).toFloat() / 2
        }
        if (cornerRadius != -0f) {
            roundCorners(cornerRadius)
        }
    }

    override fun setEnabled(enabled: Boolean) {
        alpha = if (enabled) 1f else 0.5f
        super.setEnabled(enabled)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                animatePress()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                animateRelease()
            }
        }
        // Returning the base result keeps normal click handling after the animations start.
        return super.onTouchEvent(event)
    }
}
