/*
 * Reads label styling from XML attributes into a vertical container, then builds styled labels on
 * request from those stored values. The constructor fills the fields, and addLabel copies them
 * onto each new InstructionalLabel. It then sets the label's top margin from the spacing, passes
 * the text through AnimationUtils.applyStyle and appends the label as the last child. Changing a
 * field later affects only labels added afterwards.
 */
package com.bravovik.remoteforhomecast.addtomodulesssss.views

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.res.ResourcesCompat

import com.bravovik.remoteforhomecast.R

import utils.AnimationUtils

import label.InstructionalLabel

class InstructionalLinearLayout : LinearLayoutCompat {

    /**
     * These defaults stay only when the constructor finds no matching attribute.
     */
    var boldTypeface: Typeface = Typeface.DEFAULT
    var boldColor: Int = Color.BLACK
    var regularTypeface: Typeface = Typeface.DEFAULT
    var regularColor: Int = Color.BLACK
    /**
     * Holds pixels, because getDimension returns pixels and addLabel applies the value with
     * COMPLEX_UNIT_PX.
     */
    var textSize: Float = 0f
    var spaceBetweenLabels: Float = 0f

    /**
     * This is the only constructor, so the view can only be created with an AttributeSet, as
     * during layout inflation.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.orientation = LinearLayoutCompat.VERTICAL
        val ta = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.InstructionalLinearLayout, 0, 0
        )
        try {
            // the space between labels
            spaceBetweenLabels = ta.getDimension(R.styleable.InstructionalLinearLayout_illSpaceBetweenLabels, 0f)

            // our typefaces
            val boldTypefaceRes = ta.getResourceId(R.styleable.InstructionalLinearLayout_illBoldTypeface, -1)
            // A value of -1 means no font attribute was given, so the default typeface is kept;
            // the !! turns a null font into an exception.
            if (boldTypefaceRes != -1)
                this.boldTypeface = ResourcesCompat.getFont(context, boldTypefaceRes)!!

            // text size
            textSize = ta.getDimension(R.styleable.InstructionalLinearLayout_illTextSize, 12f)

            val regularTypefaceRes = ta.getResourceId(R.styleable.InstructionalLinearLayout_illRegularTypeface, -1)
            if (regularTypefaceRes != -1)
                this.regularTypeface = ResourcesCompat.getFont(context, regularTypefaceRes)!!

            // our colors
            regularColor = ta.getColor(R.styleable.InstructionalLinearLayout_illRegularColor, -1)
            // An unset color falls back to black.
            if (!ta.hasValue(R.styleable.InstructionalLinearLayout_illRegularColor)) regularColor = Color.BLACK

            boldColor = ta.getColor(R.styleable.InstructionalLinearLayout_illBoldColor, -1)
            if (!ta.hasValue(R.styleable.InstructionalLinearLayout_illBoldColor)) boldColor = Color.BLACK

        } finally {
            // Recycling inside finally releases the TypedArray even when a font lookup throws.
            ta.recycle()
        }
    }

    companion object {
        fun addLabel(linearLayout: InstructionalLinearLayout, text: String): InstructionalLabel {
            val context = linearLayout.context

            val label = InstructionalLabel(context)
            label.gravity = Gravity.START
            label.text = text
            label.boldTypeface = linearLayout.boldTypeface
            label.regularTypeface = linearLayout.regularTypeface
            label.regularColor = linearLayout.regularColor
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, linearLayout.textSize)
            label.boldColor = linearLayout.boldColor
            label.setLineSpacing(1.5f)
            val params = LinearLayoutCompat.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Every label gets this margin, the first one included, and the value is truncated to
            // whole pixels, so 8.7 becomes 8.
            params.topMargin = linearLayout.spaceBetweenLabels.toInt()
            label.layoutParams = params
            // The style is applied after the text, typefaces and colors are set, because
            // applyStyle reads them back from the label; boldSize reuses the regular size
            // truncated to an int.
            label.text?.let {
                AnimationUtils.applyStyle(
                    textView = label,
                    text = it.toString(),
                    textSize = label.textSize,
                    regularTypeface = label.regularTypeface,
                    boldTypeface = label.boldTypeface,
                    boldColor = label.boldColor,
                    boldSize = label.textSize.toInt(),
                    regularColor = label.regularColor,
                    gravity = label.textAlignment
                )
            }
            // Labels are appended in call order, so the top-to-bottom order matches the order of
            // the addLabel calls.
            linearLayout.addView(label)
            return label
        }


    }


}
