/*
 * Settings section header. The init block inflates settings_header into this layout, finds the
 * title view, wraps it in a binding, and then shows the shTitle attribute in upper case. The
 * binding must be assigned before setStyle runs, because setStyle writes through it.
 */
package com.bravovik.remoteforhomecast.viewsused.settings

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewbinding.ViewBindings
import com.bravovik.remoteforhomecast.R
import bindings.SettingsHeaderBinding

class SettingsHeader(context: Context, attributeSet: AttributeSet) :
    LinearLayoutCompat(context, attributeSet) {

    lateinit var binding: SettingsHeaderBinding

    init {
        val view = inflate(context, R.layout.settings_header, this)
        val titleTV = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.titleTV)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.titleTV)
            )
        binding = SettingsHeaderBinding(view, titleTV)
        setStyle(attributeSet)
    }

    private fun setStyle(attributeSet: AttributeSet) {
        val attrs = context.theme.obtainStyledAttributes(
            attributeSet, R.styleable.SettingsHeader, 0, 0
        )
        try {
            val title = attrs.getString(R.styleable.SettingsHeader_shTitle)
            // When shTitle is absent, getString returns null, so the text is set to null and the
            // header shows nothing; a title of "General" shows as GENERAL.
            binding.titleTV.text = title?.uppercase()
        } finally {
            attrs.recycle()
        }
    }
}
