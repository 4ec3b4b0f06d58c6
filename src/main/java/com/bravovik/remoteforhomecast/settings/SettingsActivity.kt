/*
 * Runs the settings screen: it builds its view binding by hand, checks which screen launched it,
 * and then acts as the SettingsView that SettingsAdapter calls back into for each row action.
 * onCreate must finish before any callback runs, since binding and senderTag are set there. Row
 * actions start other activities, write to App.prefs(), or show dialogs over binding.root through
 * DialogShower. When the session state changes, the stored sender decides whether the screen only
 * closes or returns to RemoteSelectActivity, first disconnecting App.smartSession in one case.
 */
package com.bravovik.remoteforhomecast.settings

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.bravovik.remoteforhomecast.App
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.form.FormActivity
import com.bravovik.remoteforhomecast.remoteselect.RemoteSelectActivity
import com.bravovik.remoteforhomecast.removeads.RemoveAdsActivity
import com.bravovik.remoteforhomecast.viewsused.AppToolbarView
import base.BaseActivity
import dialogs.RateDialogHelper
import databinding.SettingsBinding
import states.LearnMoreState
import settingshelpers.SettingsAdapter
import settingshelpers.SettingsView
import dialogs.DialogFactory
import connectiondialog.DisconnectDialog
import dialogs.DialogShower
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SettingsActivity : BaseActivity(), SettingsView
{
    // Set once in onCreate, after every required view is found; getRootLayout, the dialogs and the
    // list setup all read it, so using it earlier throws.
    private lateinit var binding: SettingsBinding
    // Holds the accepted "sender_tag" extra. It stays 0 until onCreate stores a valid sender, and
    // onSessionStateChanged maps it to a position to choose where to go next.
    private var senderTag: Int = 0

    override fun showRateDialog()
    {
        RateDialogHelper.show(this, null)
    }

    override fun openDeveloperPage()
    {
        try
        {
            // The market scheme is tried first. If no installed app handles it,
            // ActivityNotFoundException is caught and the same developer page opens as an https
            // link instead. A failure of that second start is not caught.
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")
                )
            )
        }
        catch (anfe: ActivityNotFoundException)
        {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                        "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"
                    )
                )
            )
        }
    }

    override fun onSessionStateChanged(newState: LearnMoreState)
    {
        // Both keys receive the same enum name.
        App.prefs().putString("curr_session_state_name", newState.name)
        App.prefs().putString("last_session_state", newState.name)

        // senderTag is one of SenderTag.all(3); SenderTag.position gives its position among them
        when (SenderTag.position(senderTag))
        {
            // Position 0 only closes this screen, which shows whatever is below it in the back
            // stack.
            0 ->
            {
                finish()
            }

            1 ->
            {
                val i = Intent(this, RemoteSelectActivity::class.java)
                // CLEAR_TOP with SINGLE_TOP reuses a RemoteSelectActivity already in the task and
                // closes the activities above it, rather than stacking a new copy. finish then
                // removes this screen as well.
                i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(i)
                finish()
            }

            2 ->
            {
                // The disconnect runs as a coroutine in lifecycleScope, so the navigation below
                // does not wait for it. When there is no session, the screen only navigates.
                val session = App.smartSession
                if (session != null)
                {
                    lifecycleScope.launch {
                        session.disconnect()
                    }
                }
                val i = Intent(this, RemoteSelectActivity::class.java)
                i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(i)
                finish()
            }

            else ->
            {
                // Any other position leaves the activity open and unchanged.
                return
            }
        }
    }

    override fun openForm()
    {
        startActivity(Intent(this, FormActivity::class.java))
    }

    override fun showThemeDialog(mode: Int)
    {
        // The mode is stored before the dialog is shown. MODE_NIGHT_NO (leaving night mode) picks
        // the night illustration; any other value picks the day one.
        App.prefs().putInt("current_ui_mode", mode)
        // The OK action is an empty lambda, so the button runs no code of its own here beyond what
        // DialogShower does.
        val dialogModel = DialogFactory.createDialog(
            this@SettingsActivity,
            R.string.change_theme_title,
            if (mode == AppCompatDelegate.MODE_NIGHT_NO) R.drawable.illu_exit_night_mode else R.drawable.illu_exit_day_mode,
            R.string.ok,
            { }
        )
        DialogShower.show(
            dialogModel,
            binding.root
        )
    }


    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // The view is inflated without a parent. Its root must be a ConstraintLayout, or the cast
        // into SettingsBinding fails.
        val view = layoutInflater.inflate(R.layout.activity_settings, null, false)
        // id of the first required view the layout lacks
        var missingId = R.id.backgroundView
        // The required views are checked one after another, and missingId moves ahead before each
        // check, so the final exception names the first absent view. For example, if rv is
        // missing, the chain stops with missingId = R.id.rv. toolbar_title is only checked and is
        // not kept in the binding.
        if (ViewBindings.findChildViewById<LinearLayoutCompat>(view, R.id.backgroundView) != null)
        {
            missingId = R.id.contentContainer
            if (ViewBindings.findChildViewById<LinearLayoutCompat>(view, R.id.contentContainer) != null)
            {
                missingId = R.id.rv
                val rv = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rv)
                if (rv != null)
                {
                    missingId = R.id.toolbar
                    val toolbar = ViewBindings.findChildViewById<AppToolbarView>(view, R.id.toolbar)
                    if (toolbar != null)
                    {
                        missingId = R.id.toolbar_title
                        if (ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.toolbar_title) != null)
                        {
                            binding = SettingsBinding(view as ConstraintLayout, rv, toolbar)
                            setContentView(binding.root)

                            // validate sender
                            val rawSender = intent.getIntExtra("sender_tag", -1)
                            // A missing extra arrives as -1. Any value that matches no position of
                            // SenderTag.all(3) falls back to 0, and the activity closes before the
                            // list or toolbar is set up.
                            val sender = SenderTag.all(3).find { SenderTag.position(it) == rawSender } ?: 0
                            // This finish happens after setContentView, so binding is already
                            // assigned.
                            if (sender == 0)
                            {
                                finish()
                                return
                            }
                            this.senderTag = sender

                            // The adapter gets this activity as its SettingsView, so its rows call
                            // the overrides in this class.
                            val adapter = SettingsAdapter(this)
                            binding.rv.adapter = adapter
                            binding.rv.layoutManager = LinearLayoutManager(binding.rv.context)
                            setSupportActionBar(binding.toolbar)
                            supportActionBar?.apply {
                                // The action bar title is blanked and the home button is shown as
                                // up; pressing it reaches onSupportNavigateUp.
                                title = ""
                                this.setDisplayHomeAsUpEnabled(true)
                                this.setDisplayShowHomeEnabled(true)
                            }
                            return
                        }
                    }
                }
            }
        }
        // Reached only when one of the five checked views is absent.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onSupportNavigateUp(): Boolean
    {
        // Up navigation only closes this screen and does not start a parent activity.
        finish()
        return true
    }


    override fun openRemoveAds()
    {
        startActivity(Intent(this, RemoveAdsActivity::class.java))
    }

    override fun isSessionActive(): Boolean
    {
        // Reports active whenever App.smartSession is non-null; the state of that session is not
        // checked.
        return App.smartSession != null
    }

    override fun getRootLayout(): ConstraintLayout {
        return binding.root
    }

    override fun saveBooleanPref(pref: String, value: Boolean)
    {
        // Writes under whatever key the caller passes.
        App.prefs().putBoolean(pref, value)
    }

    override fun onDisconnectClick() {
        // The coroutine belongs to this activity's lifecycle and is cancelled if the activity is
        // destroyed first. The dialog is built on the main thread and then attached to
        // binding.root.
        lifecycleScope.launch {
            val dialogModel = withContext(Dispatchers.Main) {
                DisconnectDialog(this@SettingsActivity)
            }
            DialogShower.show(
                dialogModel,
                binding.root
            )
        }
    }

    override fun getActivity(): Activity {
        return this@SettingsActivity
    }
}
