/*
 * The home screen wires two buttons. Search stores the smart mode as the session state in the
 * preferences and then opens the TV search. Settings opens the settings screen with sender tag 0.
 */
package com.bravovik.remoteforhomecast.remoteselect

import android.content.Intent
import android.os.Bundle
import android.view.View
import base.BaseActivity
import com.bravovik.remoteforhomecast.App
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.search.SearchActivityNew
import com.bravovik.remoteforhomecast.settings.SettingsActivity
import states.LearnMoreState

/** the home screen: search for TVs, or open the settings */
class RemoteSelectActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remote_select)
        findViewById<View>(R.id.searchBtn).setOnClickListener {
            // searching for TVs on the network is the smart mode
            App.prefs().putString("curr_session_state_name", LearnMoreState.SMART.name)
            startActivity(Intent(this, SearchActivityNew::class.java))
        }
        findViewById<View>(R.id.settingsBtn).setOnClickListener {
            // In SenderTag, 0 means no sender position.
            startActivity(Intent(this, SettingsActivity::class.java).putExtra("sender_tag", 0))
        }
    }
}
