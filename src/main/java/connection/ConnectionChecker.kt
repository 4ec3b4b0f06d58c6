/*
 * Reports the active network as connected or disconnected using BillingEvent values; having no
 * active network counts as disconnected.
 */
package connection

import android.content.Context
import android.net.ConnectivityManager
import billing.BillingEvent

object ConnectionChecker {

    @Suppress("DEPRECATION")
    fun check(context: Context): BillingEvent {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return if (manager.activeNetworkInfo?.isConnected == true) BillingEvent.CONNECTED else BillingEvent.DISCONNECTED
    }
}
