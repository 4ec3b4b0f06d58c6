package ads

import android.content.Context
import com.bravovik.remoteforhomecast.App
import com.bravovik.remoteforhomecast.ads.inapp.InAppPurchasesManager
import config.AppConfig

/** whether ads show: never once the no-ads purchase is recorded */
class AdsHelper {

    /** records the purchase of [productId] when the store lists it as owned ([record]) */
    suspend fun checkProduct(context: Context, productId: String, record: Boolean) {
        if (record && InAppPurchasesManager.getInstance(context).isOwned(productId)) {
            App.prefs().putBoolean("is_no_ads_purchased", true)
        }
    }

    fun isAdsEnabled(): Boolean = !App.prefs().getBoolean("is_no_ads_purchased", false)

    /** banners also need the remote config's "banner_flag" */
    fun isBannerFlagOn(): Boolean = isAdsEnabled() && AppConfig.getBoolean(App.getInstance(), "banner_flag")

    companion object {
        val instance = AdsHelper()
    }
}
