/*
 * Settings row with a title, an optional subtitle and an iOSSwitchView. Init inflates
 * settings_list_item_switch, resolves four children by ID into a binding, and then applies the
 * slisTitle and slisSubtitle attributes. Unlike the header and arrow rows, it exposes the switch,
 * the root and the title container through getters that return members of the binding. setStyle
 * must run after the binding is assigned, since it writes through it.
 */
package com.bravovik.remoteforhomecast.viewsused.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.addtomodulesssss.views.iOSSwitchView
import bindings.SettingsListItemSwitchBinding

class SettingsListItemSwitch(context: Context, attributeSet: AttributeSet) :
    ConstraintLayout(context, attributeSet) {

    lateinit var binding: SettingsListItemSwitchBinding

    init {
        val view = inflate(context, R.layout.settings_list_item_switch, this)
        val subtitleTV = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.subtitleTV)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.subtitleTV)
            )
        // As with the other children, a missing switchView ID throws at construction with the
        // resource name in the message.
        val switchView = ViewBindings.findChildViewById<iOSSwitchView>(view, R.id.switchView)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.switchView)
            )
        val titleContainer =
            ViewBindings.findChildViewById<LinearLayoutCompat>(view, R.id.titleContainer)
                ?: throw NullPointerException(
                    "Missing required view with ID: " +
                        view.resources.getResourceName(R.id.titleContainer)
                )
        val titleTV = ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.titleTV)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.titleTV)
            )
        binding = SettingsListItemSwitchBinding(view, subtitleTV, switchView, titleContainer, titleTV)
        setStyle(attributeSet)
    }

    private fun setStyle(attributeSet: AttributeSet) {
        val attrs = context.theme.obtainStyledAttributes(
            attributeSet, R.styleable.SettingsListItemSwitch, 0, 0
        )
        try {
            val title =
                attrs.getString(R.styleable.SettingsListItemSwitch_slisTitle)
            val subtitle =
                attrs.getString(R.styleable.SettingsListItemSwitch_slisSubtitle)

            binding.titleTV.text = title
            // A null slisSubtitle hides the subtitle with GONE so it takes no space; any other
            // value, even empty text, leaves it visible.
            if (subtitle == null) {
                binding.subtitleTV.visibility = GONE
            } else {
                binding.subtitleTV.text = subtitle
            }
        } finally {
            attrs.recycle()
        }
    }

    fun getSwitchView(): iOSSwitchView {
        return binding.switchView
    }

    /**
     * Returns binding.root, which is the view that inflate returned with this as the parent, so it
     * is this row itself rather than an inner container.
     */
    fun getParentContainer(): View {
        return binding.root
    }

    fun getTitleContainer(): LinearLayoutCompat {
        return binding.titleContainer
    }
}
