/*
 * Settings row with a title, an optional subtitle and a trailing arrow. Init inflates
 * settings_list_item_arrow, resolves the three child views by ID into a binding, and then setStyle
 * fills them from the sliaTitle, sliaSubtitle and sliaArrowVisible XML attributes. The binding is
 * assigned before setStyle, which reads it. The TypedArray is recycled in finally even if applying
 * a value throws.
 */
package com.bravovik.remoteforhomecast.viewsused.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.bravovik.remoteforhomecast.R
import bindings.SettingsListItemArrowBinding

class SettingsListItemArrow(context: Context, attributeSet: AttributeSet) :
    ConstraintLayout(context, attributeSet) {

    lateinit var binding: SettingsListItemArrowBinding

    init {
        val view = inflate(context, R.layout.settings_list_item_arrow, this)
        // Each lookup throws with the resource name in the message when the inflated layout lacks
        // that ID, so a layout edit that drops a view fails at construction rather than later.
        val arrowIV = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.arrowIV)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.arrowIV)
            )
        val subtitleTV = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.subtitleTV)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.subtitleTV)
            )
        val titleTV = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.titleTV)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.titleTV)
            )
        binding = SettingsListItemArrowBinding(view, arrowIV, subtitleTV, titleTV)
        setStyle(attributeSet)
    }

    private fun setStyle(attributeSet: AttributeSet) {
        val attrs = context.theme.obtainStyledAttributes(
            attributeSet, R.styleable.SettingsListItemArrow, 0, 0
        )
        try {
            val title =
                attrs.getString(R.styleable.SettingsListItemArrow_sliaTitle)
            val subtitle =
                attrs.getString(R.styleable.SettingsListItemArrow_sliaSubtitle)
            // Defaults to true, so the arrow shows unless the attribute is explicitly set to
            // false.
            val isArrowVisible =
                attrs.getBoolean(
                    R.styleable.SettingsListItemArrow_sliaArrowVisible,
                    true
                )

            // INVISIBLE keeps the arrow's space in the layout, unlike the GONE used for the
            // subtitle below.
            if (!isArrowVisible) binding.arrowIV.visibility = View.INVISIBLE
            binding.titleTV.text = title
            // A missing sliaSubtitle attribute gives null, and the subtitle is then removed from
            // the layout with GONE instead of showing empty text.
            if (subtitle == null) {
                binding.subtitleTV.visibility = GONE
            } else {
                binding.subtitleTV.text = subtitle
            }
        } finally {
            attrs.recycle()
        }
    }
}
