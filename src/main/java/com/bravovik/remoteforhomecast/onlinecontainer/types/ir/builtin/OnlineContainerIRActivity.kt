/*
 * Portrait-locked IR container screen: it sets an ad interval of 4, names the remote-config keys
 * that bound the first forced interstitial, and restores portrait orientation on every resume.
 */
package com.bravovik.remoteforhomecast.onlinecontainer.types.ir.builtin

import android.content.pm.ActivityInfo
import adtiming.AdTimingConfig
import containerbase.OnlineContainerBaseActivity

class OnlineContainerIRActivity : OnlineContainerBaseActivity() {

    override val adInterval: Int = 4

    override fun getAdTimingConfig(): AdTimingConfig =
        AdTimingConfig(
            minSecsKey = "inter_online_container_first_ad_force_min_secs",
            maxSecsKey = "inter_online_container_first_ad_force_max_secs"
        )

    override fun onResume() {
        super.onResume()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}
