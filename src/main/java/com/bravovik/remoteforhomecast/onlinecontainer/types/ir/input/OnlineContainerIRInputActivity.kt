/*
 * IR-input container screen that counts key presses and, at set counts, shows a search hint
 * dialog, an interstitial ad or a missing-input dialog. onResume reads the ad threshold from
 * RemoteConfig, registers the headset receiver once and enables orientation tracking. onPause
 * undoes both, so they are only active while the screen is in front. sendKey drives the counting
 * through InputState and persisted flags. markInterAdSeen and onInterAdFinished set the count to 3
 * and mark the ad as seen.
 */
package com.bravovik.remoteforhomecast.onlinecontainer.types.ir.input

import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Bundle
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.lifecycleScope
import com.bravovik.remoteforhomecast.App
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.ads.interstitial.coordinator.events.EventInterAdCoordinator
import com.bravovik.remoteforhomecast.learnmore.LearnMoreActivityNew
import dialogs.DialogFactory
import dialogmodels.SearchDialogModel
import adtiming.AdTimingConfig
import keys.SendKeyType
import irinput.InputAdListener
import irinput.InputState
import irinput.OrientationHelper
import irinput.OrientationHelperListener
import containerbase.OnlineContainerBaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import events.RemoteKeyEvent
import config.RemoteConfig
import headset.HeadsetReceiver
import states.LearnMoreState

class OnlineContainerIRInputActivity : OnlineContainerBaseActivity(), InputAdListener {

    override val snackbarContainer: CoordinatorLayout
        get() = binding.snackbarContainer

    override fun getAdTimingConfig(): AdTimingConfig =
        AdTimingConfig(
            minSecsKey = "inter_online_container_first_ad_force_min_secs_input_state",
            maxSecsKey = "inter_online_container_first_ad_force_max_secs_input_state"
        )

    override val adInterval: Int = 5

    private val orientationHelper = OrientationHelper()
    private val inputState = InputState(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built in onCreate because the listener takes both the activity and the helper.
        orientationHelper.orientationListener = OrientationHelperListener(this, orientationHelper)
        // Hardware volume keys adjust the media stream while this screen is shown.
        volumeControlStream = AudioManager.STREAM_MUSIC
    }

    override fun onPause() {
        super.onPause()
        // Clearing the flag lets the next onResume register the receiver again.
        inputState.receiverRegistered = false
        HeadsetReceiver.instance.apply {
            unregisterReceiver(this)
            callback = null
        }
        orientationHelper.orientationListener?.disable()
    }

    override fun onResume() {
        super.onResume()
        // RemoteConfig is created and initialized lazily if nothing has set it yet.
        if (RemoteConfig.instance == null) {
            RemoteConfig.apply {
                instance = RemoteConfig()
                initialize()
            }
        }
        // Used as a modulus in sendKey. A value of 0 would throw ArithmeticException there once
        // the ad-seen flag is true.
        inputState.maxPowerWithoutInput = RemoteConfig.instance!!.getNumber("ads_max_power_without_input").toInt()

        // The flag prevents a second registration of the same receiver between pauses.
        if (!inputState.receiverRegistered) {
            inputState.receiverRegistered = true
            HeadsetReceiver.instance.apply {
                registerReceiver(this, IntentFilter(AudioManager.ACTION_HEADSET_PLUG))
                callback = inputState.headsetPlugCallback
            }
        }

        orientationHelper.orientationListener?.enable()
    }

    override fun markInterAdSeen() {
        // Setting the count to 3 means the next counted press makes it 4, which enters the
        // every-fourth-press branch.
        inputState.count = 3
        App.prefs().putBoolean("input_inter_ad_seen", true)
    }

    override fun onInterAdFinished() {
        inputState.count = 3
        App.prefs().putBoolean("input_inter_ad_seen", true)
    }

    override fun hasNoActiveDialog(): Boolean = getDialogShower() == null

    override fun showInterAd() {
        val coordinator = interAdCoordinator
        // Without a coordinator, the ad is recorded as seen so the key flow keeps moving.
        if (coordinator == null) { markInterAdSeen(); return }

        val interval = coordinator.interval
        val elapsed = EventInterAdCoordinator.elapsed

        if (!coordinator.canShow()) return

        // This sets elapsed equal to interval (for example, elapsed 4 and interval 10 gives 4 + 6
        // = 10), so the check below passes whenever canShow still holds.
        EventInterAdCoordinator.elapsed += interval - elapsed
        if (EventInterAdCoordinator.elapsed >= coordinator.interval && coordinator.canShow()) {
            coordinator.show(true)
        }
    }

    override fun popIRSearchDialog() {
        // Runs on the main thread after 500 ms. Because it is tied to lifecycleScope, it is
        // cancelled if the activity is destroyed first.
        lifecycleScope.launch(Dispatchers.Main) {
            delay(500)
            val d = SearchDialogModel(this@OnlineContainerIRInputActivity).apply {
                // Confirming sets the flag that stops sendKey from choosing this dialog again.
                userOnOkClick = {
                    App.prefs().putBoolean("ir_input_search_animation_seen", true)
                }
            }
            showDialog(d, null)
        }
    }

    override fun popMissingIRDialog() {
        lifecycleScope.launch(Dispatchers.Main) {
            delay(500)
            val d = DialogFactory.create(
                context = this@OnlineContainerIRInputActivity,
                message = R.string.dialog_missing_input_description,
                userPositiveText = R.string.learn_more,
                userPositive = {
                    val intent = Intent(this@OnlineContainerIRInputActivity, LearnMoreActivityNew::class.java)
                    intent.putExtra("first_state", LearnMoreState.INPUT)
                    startActivity(intent)
                },
                userNegativeText = R.string.try_again,
                userNegative = {
                    println("Current doin' nothin'!")
                },
                illustration = R.drawable.illu_add_input,
            )
            showDialog(d, null)
        }
    }

    override fun sendKey(sendKeyType: SendKeyType, e: RemoteKeyEvent) {
        // When bypassAds is true, the block is skipped and the count does not grow. The block
        // itself always yields false, so the key reaches super.sendKey only when bypassAds is
        // true.
        val doAnyway = inputState.bypassAds || run {
            inputState.count++

            val alreadyTriggered = App.prefs().getBoolean("input_inter_ad_seen", false)

            // On every fourth press the first applicable choice wins: the search dialog until its
            // OK flag is stored, then the interstitial until it is marked seen, then the
            // missing-input dialog.
            if (inputState.count % 4 == 0) {
                if (!App.prefs().getBoolean("ir_input_search_animation_seen", false)) {
                    inputState.listener?.popIRSearchDialog()
                } else if (!alreadyTriggered) {
                    inputState.listener?.showInterAd()
                } else {
                    inputState.listener?.popMissingIRDialog()
                }
            } else if (alreadyTriggered && inputState.count % inputState.maxPowerWithoutInput == 0) {
                inputState.listener?.showInterAd()
            }
            false
        }

        if (doAnyway) super.sendKey(sendKeyType, e)
    }
}
