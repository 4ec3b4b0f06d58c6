/*
 * Startup screen that shows a shortened app name, makes sure remote config has been fetched
 * successfully at least once, signs in to Firebase, then opens RemoteSelectActivity and finishes
 * itself. On a first launch, onCreate goes through checkConnectionAndConfig, which either shows
 * the no-internet dialog or fetches config and retries every two seconds until the fetch succeeds.
 * Later launches skip that wait and go straight to authenticate, whose success leads through
 * onAppAuthenticated and loadAccountData to the next screen. isPaused, wasDialogShown and
 * noInternetDialog are shared by the lifecycle callbacks so that a dialog needed or visible while
 * paused is shown again on resume.
 */
package com.bravovik.remoteforhomecast.startup

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import com.google.firebase.auth.FirebaseAuth
import com.bravovik.remoteforhomecast.App
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.ads.inapp.InAppPurchasesManager
import com.bravovik.remoteforhomecast.remoteselect.RemoteSelectActivity
import config.RemoteConfig
import billing.BillingEvent
import connection.ConnectionChecker
import databinding.ActivityRootBinding
import simpledialog.DialogModel
import dialogs.DialogFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import utils.AnimationUtils
import dialogs.DialogShower
import java.util.Locale

class RootActivity : BaseActivity() {

    lateinit var binding: ActivityRootBinding
    /**
     * Set when the dialog was visible at pause time or was requested while paused; onResume reads
     * it once and then clears it.
     */
    private var wasDialogShown: Boolean = false
    private var isPaused: Boolean = false
    /**
     * Holds the most recently created dialog; each call to showNoInternetDialog replaces it, and
     * onPause hides whichever one is current.
     */
    private var noInternetDialog: DialogModel? = null

    companion object {
        const val startCode = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRootBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // show the app name without the words "remote", "control" and "for":
        val appName = getString(R.string.app_name)
        val omittedWords = arrayOf("remote", "control", "for")
        var betterVisualAppName = ""
        // Words are split on single spaces and compared case-insensitively, so "TV Remote Control"
        // becomes "TV"; if every word is omitted, the label ends up empty.
        for(word in appName.split(" ")){
            var isOmitted = false
            for(i in 0 until omittedWords.size){
                if (word.lowercase(Locale.ROOT) == omittedWords[i].lowercase(Locale.ROOT)){
                    isOmitted = true
                }
            }
            if (!isOmitted) betterVisualAppName += "$word "
        }
        binding.appNameLabel.text = betterVisualAppName.trim()

        binding.starIV?.let { AnimationUtils.pulse(it, 2000) }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AnimationUtils.makeStatusBarTransparent(this)
        }
        this.isPaused = false

        // check for the config fetching when loading the app load for the first time, ....
        // .... and just authenticate to firebase on any other case.
        if (App.prefs().getBoolean("fetched_remote_config_once", false)){
            // The null callback means the result is not awaited, so authentication starts at once
            // on the already-fetched config.
            RemoteConfig.instance!!.fetchConfig(null)
            authenticate()
        } else checkConnectionAndConfig()
    }

    /**
     * Loops until config is fetched: a failed fetch with a live connection schedules another call
     * two seconds later in lifecycleScope, with no upper limit on attempts.
     */
    private fun checkConnectionAndConfig() {
        // check for internet connection:
        val connectionState = ConnectionChecker.check(context = this)
        // While the activity is paused, no dialog is shown here; wasDialogShown makes onResume
        // show it.
        if (connectionState == BillingEvent.DISCONNECTED) {
            if (!isPaused) showNoInternetDialog() else wasDialogShown = true
        } else {
            // fetch the remote config
            RemoteConfig.instance!!.fetchConfig {isConfigSucceeded ->
                if (isConfigSucceeded) {
                    // Stored before authenticating so that any later launch takes the quick path
                    // in onCreate, even if sign-in then fails.
                    App.prefs().putBoolean("fetched_remote_config_once", true)
                    authenticate()
                } else {
                    // try again in two seconds
                    lifecycleScope.launch {
                        delay(2000)
                        checkConnectionAndConfig()
                    }
                }
            }
        }
    }

    private fun authenticate() {
        val auth = FirebaseAuth.getInstance()
        // If no user exists, sing in as a new anonymous user to firebase
        if (auth.currentUser==null){
            binding.tvStatus.text = getString(R.string.startup_status_initializing)
            // The listener is scoped to this activity; a failure shows the no-internet dialog,
            // whose button restarts from the connection check rather than from sign-in, and unlike
            // that check it does not consult isPaused.
            auth.signInAnonymously().addOnCompleteListener(this) { task ->
                if (task.isSuccessful) onAppAuthenticated() else showNoInternetDialog()
            }
        } else onAppAuthenticated()
    }

    private fun onAppAuthenticated() {
        // The returned instance is not kept; the call is made here, with this activity, before the
        // next screen opens.
        InAppPurchasesManager.getInstance(this)
        Logger.warning(RootActivity::class.java, "starting...")
        lifecycleScope.launch {
            loadAccountData()
        }
    }

    private suspend fun loadAccountData() {
        // showStartupStatus switches back to Main for the view update, so only that hop runs
        // inside the IO context; startActivity and finish run after it returns, back on the main
        // dispatcher.
        withContext(Dispatchers.IO) {
            showStartupStatus(R.string.startup_status_initializing)
        }
        startActivity(Intent(this, RemoteSelectActivity::class.java))
        // Finishing removes the startup screen, so Back from the next screen does not return here.
        finish()
    }

    // updates the status label on the main thread
    private suspend fun showStartupStatus(statusRes: Int) {
        withContext(Dispatchers.Main) {
            binding.tvStatus.text = getString(statusRes)
        }
    }

    private fun showNoInternetDialog() {
        noInternetDialog = DialogFactory.createDialog(
            this,
            R.string.must_internet_title,
            R.drawable.illu_disconnect,
            R.string.try_again
        ){
            // The retry runs on Main because checkConnectionAndConfig may create and show a dialog
            // on the view hierarchy.
            lifecycleScope.launch(Dispatchers.Main) {
                checkConnectionAndConfig()
            }
        }
        DialogShower.show(noInternetDialog!!, binding.root)
    }

    override fun onPause() {
        super.onPause()
        // Visibility is read before hiding, so that the dialog on screen at pause time is
        // recreated by onResume.
        if (noInternetDialog?.isShown == true) wasDialogShown = true
        this.isPaused = true
        noInternetDialog?.let {
            DialogShower.hide(dialog = it)
        }
        Logger.warning(RootActivity::class.java, "onPause")
    }

    override fun onStop() {
        super.onStop()
        Logger.warning(RootActivity::class.java, "onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.warning(RootActivity::class.java, "onDestroy")
    }

    override fun onRestart() {
        super.onRestart()
        Logger.warning(RootActivity::class.java, "onRestart")
    }

    override fun onResume() {
        super.onResume()
        this.isPaused=false
        // A new dialog is built rather than reshowing the hidden one, and the flag is cleared
        // either way.
        if (wasDialogShown) showNoInternetDialog()
        wasDialogShown = false
        Logger.warning(RootActivity::class.java, "onResume")
    }

}
