/*
 * Inflates the help layout and binds its text view. setupText then fills the text with the help
 * message plus the email label. It also makes the YouTube and email phrases clickable links in a
 * bold colour and font. setupText has to be called by the owner, because init only binds views.
 */
package com.bravovik.remoteforhomecast.viewsused

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.viewbinding.ViewBindings
import com.google.android.material.textview.MaterialTextView
import com.bravovik.remoteforhomecast.R
import databinding.IfYouNeedHelpBinding
import extensions.makeLinks
import help.HelpClickHandler
import listeners.HelpEmailAction

class IfYouNeedHelpView(context: Context, attrs: AttributeSet) : LinearLayoutCompat(context, attrs) {

    private lateinit var binding: IfYouNeedHelpBinding
    /**
     * Handles taps on the YouTube link, while the email link gets a new HelpEmailAction on each
     * setupText call.
     */
    private var helpClickHandler = HelpClickHandler(1, this)

    init {
        val v = inflate(context, R.layout.layout_if_you_need_help, this)
        bindViews(v)
    }

    private fun bindViews(view: View) {
        val ifYouNeedHelpText = ViewBindings.findChildViewById<MaterialTextView>(view, R.id.if_you_need_help_text)
        // Fails fast with the resource name so a missing view in the layout is easy to find.
        if (ifYouNeedHelpText == null) {
            val resourceName = view.resources.getResourceName(R.id.if_you_need_help_text)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }
        binding = IfYouNeedHelpBinding(view, ifYouNeedHelpText)
    }

    fun setupText() {
        val text: String = context.getString(R.string.if_you_need_help)
        val youTubeText: String = context.getString(R.string.youtube)
        val emailText: String = context.getString(R.string.email)
        val colorBold = ContextCompat.getColor(context, R.color.colorIfForSomeReasonBold)
        binding.ifYouNeedHelpText.text = "$text $emailText"
        // The !! throws if the bold font cannot be loaded. Each pair links one phrase to its click
        // action.
        binding.ifYouNeedHelpText.makeLinks(
            colorBold, false, ResourcesCompat.getFont(context, R.font.satoshi_bold)!!,
            Pair(youTubeText, helpClickHandler),
            Pair(emailText, HelpEmailAction(this))
        )
    }

    companion object {
        private const val DEFAULT_POSITION = 0
    }
}
