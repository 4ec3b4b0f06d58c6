package discovery

import banner.BannerAd
import com.bravovik.remoteforhomecast.search.SearchActivityNew

/** loads the search screen's banner once its container is laid out ([attempt]: tries so far) */
class BannerLoadTask(private val host: SearchActivityNew, private val adUnitId: String, private val attempt: Int) : Runnable {
    override fun run() {
        val container = host.binding.adsContainer
        if (container.width == 0 && attempt < 3) {
            container.post(BannerLoadTask(host, adUnitId, attempt + 1))
            return
        }
        if (host.bannerAd == null) host.bannerAd = BannerAd(host, adUnitId).also { container.addView(it) }
    }
}
