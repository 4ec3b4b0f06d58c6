/*
 * Shows a three-field form whose action button starts disabled and half transparent. Each field's
 * edits go to one FormTextWatcher built with this activity. A touch on the button goes to a
 * DelayedTouchListener whose action fades the content container from visible to invisible over 800
 * ms and hands a FormCloseAction for this activity to that fade.
 */
package com.bravovik.remoteforhomecast.form

import android.os.Bundle
import android.view.View

import animations.ViewAnimations
import base.BaseActivity
import databinding.ActivityFormBinding
import formhelpers.FormCloseAction
import formhelpers.FormTextWatcher
import touch.DelayedTouchListener

class FormActivity : BaseActivity() {

    private lateinit var binding: ActivityFormBinding

    /**
     * The lambda reads binding only when it fires, not when this field is built, so binding must
     * already be set by onCreate before a touch reaches the button.
     */
    private val touchListener: DelayedTouchListener = DelayedTouchListener(
        {
            ViewAnimations.fadeOut(
                View.VISIBLE,
                View.INVISIBLE,
                800L,
                binding.contentContainer,
                FormCloseAction(
                    this@FormActivity
                )
            )
        },
        0f,
        6
    )

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        binding = ActivityFormBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // add listeners
        // One watcher is shared by all three fields, so any edit to any field runs the same check.
        val textWatcher = FormTextWatcher(this)
        binding.nameET.addTextChangedListener(textWatcher)
        binding.emailET.addTextChangedListener(textWatcher)
        binding.issueET.addTextChangedListener(textWatcher)

        // The binding exposes actionBtn as nullable, so the listener and the disabled look apply
        // only when the inflated layout contains the button.
        binding.actionBtn?.setOnTouchListener(touchListener)

        // the action button starts disabled
        binding.actionBtn?.let {
            // Nothing in this class turns the button back on.
            it.isEnabled = false
            it.alpha = .5f
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
