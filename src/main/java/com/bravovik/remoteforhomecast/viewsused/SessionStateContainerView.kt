/*
 * Inflates the session state layout, checks that seven required children exist and binds two radio
 * buttons and the learn-more container. In the layout editor preview only labels and the check
 * state are set. At runtime the buttons get LearnMoreState tags, the infrared button is labelled
 * IR or INPUT depending on the available modes, touch listeners are attached and the check state
 * follows the current mode. callback is left for other code to set.
 */
package com.bravovik.remoteforhomecast.viewsused

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.viewsused.settings.SettingsHeader
import states.LearnMoreState
import states.LearnMoreStates
import databinding.SessionStateBinding
import connection.ConnectionModeCallback
import listeners.ConnectionModeTouchHandler
import listeners.SessionModeListener
import touch.DelayedTouchListener

class SessionStateContainerView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs){

    lateinit var binding: SessionStateBinding
    var callback: ConnectionModeCallback? = null

    init {
        val view = inflate(context, R.layout.layout_session_state_container, this)
        bindViews(view)
    }

    private fun bindViews(view: View) {
        // These four lookups only confirm the views exist; they are not kept in the binding.
        ViewBindings.findChildViewById<LinearLayoutCompat>(view, R.id.connectionModeContainer)
            ?: missingView(view, R.id.connectionModeContainer)
        ViewBindings.findChildViewById<RadioGroup>(view, R.id.connectionRadioGroup)
            ?: missingView(view, R.id.connectionRadioGroup)
        ViewBindings.findChildViewById<SettingsHeader>(view, R.id.header)
            ?: missingView(view, R.id.header)
        ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.headerContainer)
            ?: missingView(view, R.id.headerContainer)
        val infraRedRB = ViewBindings.findChildViewById<AppCompatRadioButton>(view, R.id.infraRedRB)
            ?: missingView(view, R.id.infraRedRB)
        val learnMoreContainer = ViewBindings.findChildViewById<LinearLayoutCompat>(view, R.id.learnMoreContainer)
            ?: missingView(view, R.id.learnMoreContainer)
        val wifiConnectionRB = ViewBindings.findChildViewById<AppCompatRadioButton>(view, R.id.wifiConnectionRB)
            ?: missingView(view, R.id.wifiConnectionRB)
        binding = SessionStateBinding(view, infraRedRB, learnMoreContainer, wifiConnectionRB)

        // create the click listeners
        val sessionLearnModeListener = DelayedTouchListener(SessionModeListener(this), delay = 0.9f)
        val connectionModeListener = DelayedTouchListener(ConnectionModeTouchHandler(this))

        val i = LearnMoreState.INPUT
        val s = LearnMoreState.SMART
        val ir = LearnMoreState.IR

        // This is View's layout editor flag, so LearnMoreStates is not consulted in previews.
        if(isInEditMode){
            binding.infraRedRB.text = ir.displayName()
            binding.wifiConnectionRB.isChecked = false
            binding.wifiConnectionRB.text = s.displayName()
        } else {

            // set the texts of the radio buttons and their states. This depends on the available learning modes
            if(LearnMoreStates.availableModes().contains(ir)){
                binding.infraRedRB.tag = ir
                binding.infraRedRB.text = ir.displayName()
            } else {
                binding.infraRedRB.tag = i
                binding.infraRedRB.text = i.displayName()
            }

            // At runtime the wifi button's label comes from the layout; only its tag is set here.
            binding.wifiConnectionRB.tag = s

            // set click listeners
            binding.infraRedRB.setOnTouchListener(sessionLearnModeListener)
            binding.wifiConnectionRB.setOnTouchListener(sessionLearnModeListener)
            binding.learnMoreContainer.setOnTouchListener(connectionModeListener)

            // check / uncheck the radio buttons according to the current state
            if (LearnMoreStates.currentMode() == ir || LearnMoreStates.currentMode() == i) {
                binding.infraRedRB.isChecked = true
                binding.wifiConnectionRB.isChecked = false

            } else {
                binding.infraRedRB.isChecked = false
                binding.wifiConnectionRB.isChecked = true
            }
        }

    }

    // fails with the resource name of a required child view that is missing from the layout
    private fun missingView(view: View, id: Int): Nothing {
        // Same failure path as TopStripView, reporting the missing view by resource name.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
