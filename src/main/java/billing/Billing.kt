package billing

import android.app.Activity
import com.android.billingclient.api.Purchase
import com.bravovik.remoteforhomecast.App
import com.bravovik.remoteforhomecast.ads.inapp.InAppPurchaseCallback
import connection.ConnectionChecker

enum class BillingEvent { CONNECTED, DISCONNECTED }

/** told of the no-ads purchase state; every member has a default, so a screen takes what it needs */
interface PurchaseStateListener {
    fun onPurchaseStateRefresh() {}
    fun onRetryPurchase() {}
    fun onNoInternet() {}
    fun onRefreshRequested(purchase: BillingEvent) {}
    fun unregisterListener(listenerType: BillingEvent) {}
}

/**
 * Holds the screens that follow the purchase state. A listener that registers is told at once to
 * refresh, or that there is no internet.
 */
class BillingHolder {

    var listeners: MutableList<PurchaseStateListener>? = ArrayList()
    private val inAppListeners = ArrayList<InAppPurchaseCallback>()

    /** the screen the interstitial is loaded for */
    var adActivity: Activity? = null

    fun registerListener(listener: PurchaseStateListener) {
        if (listeners?.contains(listener) == false) listeners?.add(listener)
        if (ConnectionChecker.check(App.getInstance()) == BillingEvent.DISCONNECTED) listener.onNoInternet()
        else listener.onPurchaseStateRefresh()
    }

    fun registerInAppBillingListener(callback: InAppPurchaseCallback) {
        if (!inAppListeners.contains(callback)) inAppListeners.add(callback)
    }

    fun unregisterInAppBillingListener(callback: InAppPurchaseCallback) {
        inAppListeners.remove(callback)
    }

    /** a purchase flow ended: its callbacks get the result, the other screens refresh */
    fun onPurchaseResult(responseCode: Int, purchase: Purchase?) {
        inAppListeners.toList().forEach { it.onPurchaseResult(responseCode, purchase) }
        listeners?.toList()?.forEach { it.onRefreshRequested(BillingEvent.CONNECTED) }
    }

    fun initializeAd(activity: Activity) {
        adActivity = activity
    }

    fun destroyInterstitialAd(activity: Activity) {
        if (adActivity == activity) adActivity = null
    }

    companion object {
        val instance = BillingHolder()
    }
}
