package learnmorehelpers

import android.view.ViewGroup
import banner.BannerAd
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.learnmore.LearnMoreActivityNew

/** loads the learn-more screen's banner into its ads container */
class BannerLoadRunnable(private val activity: LearnMoreActivityNew, private val adUnitId: String) : Runnable {
    override fun run() {
        activity.findViewById<ViewGroup>(R.id.adsContainer).addView(BannerAd(activity, adUnitId))
    }
}
