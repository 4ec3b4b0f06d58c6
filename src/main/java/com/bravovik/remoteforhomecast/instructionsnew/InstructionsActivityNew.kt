/*
 * Builds an instructions screen from two serializable intent extras: an InstructionalBundle whose
 * lines become labels, and a RefererEvent naming the screen the user came from. onCreate reads
 * both and closes the screen at once if either is missing or of another type. It then stores the
 * referer in the action button's tag. The shared click listener reads that tag back to choose the
 * exit: finish this screen, bring up search while clearing activities above it, or start a new
 * back stack that ends in search.
 */
package com.bravovik.remoteforhomecast.instructionsnew

import android.app.TaskStackBuilder
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View

import base.BaseActivity
import com.bravovik.remoteforhomecast.addtomodulesssss.views.InstructionalLinearLayout
import com.bravovik.remoteforhomecast.remoteselect.RemoteSelectActivity
import com.bravovik.remoteforhomecast.search.SearchActivityNew
import databinding.ActivityInstructionsNewBinding
import instructions.InstructionalBundle

class InstructionsActivityNew : BaseActivity() {

    private lateinit var binding: ActivityInstructionsNewBinding

    /**
     * Passed in as the previous_activity extra; each value maps to one branch of the click
     * listener below.
     */
    enum class RefererEvent {
        FROM_REMOTE_SELECT,
        FROM_SEARCH,
        FROM_CONNECT,
        FROM_LEARN_MORE_SMART_STATE,
        FROM_SMART_ONLINE_CONNECTION_FAILURE,
        FROM_SMART_ONLINE_INSTRUCTIONS_REQUIRED
    }

    /**
     * The cast of view.tag throws ClassCastException for a view whose tag is not a RefererEvent,
     * so this listener should only be attached to views tagged in onCreate.
     */
    private val refererClickListener = { view: View ->
        when (view.tag as RefererEvent) {
            RefererEvent.FROM_REMOTE_SELECT -> {
                // With FLAG_ACTIVITY_CLEAR_TOP, if a search activity is already in the task, the
                // activities above it are finished instead of a copy being stacked on top.
                this.startActivity(Intent(this, SearchActivityNew::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                })
            }

            RefererEvent.FROM_SEARCH, RefererEvent.FROM_CONNECT, RefererEvent.FROM_LEARN_MORE_SMART_STATE -> {
                finish()
            }

            RefererEvent.FROM_SMART_ONLINE_CONNECTION_FAILURE -> {
                val intent = Intent(this@InstructionsActivityNew, RemoteSelectActivity::class.java)
                // The stack is RemoteSelectActivity's declared parents, then RemoteSelectActivity,
                // with search on top, so Back from search lands on remote select.
                val stackBuilder = TaskStackBuilder.create(this@InstructionsActivityNew).apply {
                    addParentStack(RemoteSelectActivity::class.java)
                    addNextIntent(intent)
                    addNextIntent(Intent(this@InstructionsActivityNew, SearchActivityNew::class.java))
                }
                stackBuilder.startActivities()
            }

            RefererEvent.FROM_SMART_ONLINE_INSTRUCTIONS_REQUIRED -> {
                finish()
            }
        }
    }


    //---------------------------------  Overridden Methods ------------------------------------//
    //region overridden methods
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        binding = ActivityInstructionsNewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The typed getSerializableExtra exists from API 33; older versions use the untyped call
        // with an as? cast, which gives null on a missing or mismatched value.
        val instructionalBundle: InstructionalBundle? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra(
                "instructional_bundle",
                InstructionalBundle::class.java
            )
        } else {
            intent.getSerializableExtra("instructional_bundle") as? InstructionalBundle
        }

        val previousActivity: RefererEvent? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("previous_activity", RefererEvent::class.java)
        } else {
            intent.getSerializableExtra("previous_activity") as? RefererEvent
        }
        // lead back if no bundle or previous activity was provided
        if (instructionalBundle == null || previousActivity == null) {
            finish()
            return
        }

        binding.ytPlayer.visibility = View.GONE
        instructionalBundle.lines.forEach { InstructionalLinearLayout.addLabel(binding.topInstructionalLinearLayout, it) }
        // The tag carries the referer to refererClickListener, which reads it back when the button
        // is pressed.
        binding.actionBtn.tag = previousActivity
        binding.actionBtn.setOnClickListener(refererClickListener)
        binding.ifYouNeedHelpView.setupText()
    }

    override fun onDestroy() {
        super.onDestroy()
    }
    //endregion


    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    companion object {
        const val DEFAULT_REFERER = 0
    }
}
