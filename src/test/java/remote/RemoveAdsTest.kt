/*
 * Tests the remove-ads screen against a billing client whose catalogue can be edited and whose
 * purchase listener can be called directly. removeAds waits until the content flipper shows child
 * 1, the loaded state, so later reads of the description see the price. The purchase flag lives in
 * App.prefs under is_no_ads_purchased. A purchase delivered here must also empty the ads container
 * on the search screen.
 */
package remote

import android.content.Context
import android.net.ConnectivityManager
import android.view.ViewGroup
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.bravovik.remoteforhomecast.App
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.ads.inapp.InAppPurchasesManager
import com.bravovik.remoteforhomecast.removeads.RemoveAdsActivity
import com.bravovik.remoteforhomecast.search.SearchActivityNew
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RemoveAdsTest : AppTest() {

    private fun removeAds() = open(RemoveAdsActivity::class).also { screen -> runUntil { screen.binding.contentContainerFlipper.displayedChild == 1 } }

    private fun description(activity: RemoveAdsActivity) = activity.binding.descriptionTV.text.toString()

    @Test
    fun theScreenShowsThePriceAndStaysUnpaidAfterThePurchaseFlow() {
        val screen = removeAds()
        // The no_ads price from the catalogue ends the description text.
        assertTrue(description(screen).endsWith("$2.99"))
        assertEquals(1, screen.binding.contentContainerFlipper.displayedChild)
        // Running the purchase flow without a completed purchase must leave the flag unset and the
        // price still shown.
        tap(screen.binding.actionBtn!!)
        run(500)
        assertFalse(App.prefs().getBoolean("is_no_ads_purchased", false))
        assertTrue(description(screen).endsWith("$2.99"))
    }

    @Test
    fun aPurchaseMadeByTheTestRemovesTheAdsEverywhere() {
        val screen = removeAds()
        // Hands a successful no_ads purchase straight to the manager's listener, without going
        // through the purchase flow.
        InAppPurchasesManager.getInstance(screen).onPurchasesUpdated(BillingResult(BillingClient.BillingResponseCode.OK), listOf(Purchase(listOf("no_ads"))))
        run(500)
        assertEquals("Thank you! No ads will show", description(screen))
        assertEquals(2, screen.state)
        val search = open(SearchActivityNew::class)
        run(500)
        // The search screen opened after the purchase must have no ads in its container after 500
        // ms.
        assertEquals(0, search.findViewById<ViewGroup>(R.id.adsContainer).childCount)
    }

    @Test
    fun noNetworkAndABillingErrorShowTheirStatesAndRetry() {
        val connectivity = App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The current network info is saved so it can be put back on the shadow before the retry.
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val screen = removeAds()
        assertEquals("You need the internet to buy", description(screen))
        shadowOf(connectivity).setActiveNetworkInfo(network)
        // Removing no_ads makes the product lookup fail, which shows the server-error text. The
        // finally block puts the price back even if an assert fails, so the retry below finds it
        // again.
        val price = BillingClient.catalogue.remove("no_ads")!!
        try {
            tap(screen.binding.actionBtn!!)
            run(500)
            assertEquals(screen.getString(R.string.remove_ads_status_server_error_description), description(screen))
        } finally {
            BillingClient.catalogue["no_ads"] = price
        }
        tap(screen.binding.actionBtn!!)
        run(500)
        assertTrue(description(screen).endsWith("$2.99"))
        // After the error, a successful retry shows the price again and labels the button with the
        // did-not-purchase text.
        assertEquals(screen.getString(R.string.remove_ads_status_did_not_purchase_btn), screen.findViewById<TextView>(R.id.actionBtnTV).text)
    }
}
