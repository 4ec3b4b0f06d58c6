package com.bravovik.remoteforhomecast.ads.interstitial.coordinator.events

import ads.AdsHelper
import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.bravovik.remoteforhomecast.R
import irinput.InputAdListener

/**
 * Counts the remote's key events and shows an interstitial every [interval] events. The ad is the
 * ad network's stand-in: a full-screen placeholder that a tap closes.
 */
class EventInterAdCoordinator(private val activity: Activity, val interval: Int) {

    private var shown: ViewGroup? = null

    fun canShow(): Boolean =
        AdsHelper.instance.isAdsEnabled() && shown == null && (activity as? InputAdListener)?.hasNoActiveDialog() != false

    /** one key event; the ad shows once [interval] events have passed */
    fun onEvent() {
        elapsed++
        if (elapsed >= interval && canShow()) show(false)
    }

    fun show(force: Boolean) {
        if (!force && !canShow()) return
        elapsed = 0
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val placeholder = FrameLayout(activity).apply {
            setBackgroundColor(Color.parseColor("#E6202030"))
            addView(TextView(activity).apply {
                setText(R.string.ad_placeholder)
                setTextColor(Color.WHITE)
                textSize = 22f
            }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            setOnClickListener { close() }
        }
        content.addView(placeholder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        shown = placeholder
    }

    private fun close() {
        (shown?.parent as? ViewGroup)?.removeView(shown)
        shown = null
        (activity as? InputAdListener)?.onInterAdFinished()
    }

    companion object {
        /** key events since the last ad */
        var elapsed = 0
    }
}
