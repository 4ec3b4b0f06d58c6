/*
 * Wraps one Billing Library client for the whole process. Suspend functions turn its asynchronous
 * product and purchase queries into single results, and the outcome of a purchase flow comes back
 * through onPurchasesUpdated. That callback forwards the response code and the first purchase to
 * BillingHolder on every update, successful or not, and BillingHolder then tells its callbacks and
 * refreshes its screens.
 */
package com.bravovik.remoteforhomecast.ads.inapp

import android.app.Activity
import android.content.Context
import billing.BillingHolder
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.bravovik.remoteforhomecast.App
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

interface InAppPurchaseCallback {
    fun onPurchaseResult(responseCode: Int, purchase: Purchase?)
}

/**
 * The app's side of the store: product details, purchase flows and owned purchases. A paid no-ads
 * purchase is recorded as "is_no_ads_purchased".
 */
class InAppPurchasesManager private constructor(context: Context) : PurchasesUpdatedListener {

    /**
     * The client is built with the application context from getInstance and uses this object as
     * its listener, so every purchase update arrives in onPurchasesUpdated.
     */
    private val client = BillingClient.newBuilder(context).setListener(this).build()

    suspend fun fetchProductsDetails(products: List<QueryProductDetailsParams.Product>): Pair<BillingResult, List<ProductDetails>?> =
        suspendCoroutine { continuation ->
            val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
            // Resumes once with the result and the details list; the list may be null when the
            // query fails.
            client.queryProductDetailsAsync(params) { result, details -> continuation.resume(result to details) }
        }

    fun launchPurchaseFlow(activity: Activity, productDetails: ProductDetails) {
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetails(productDetails).build())
    }

    /** whether the store lists [productId] among the user's purchases */
    suspend fun isOwned(productId: String): Boolean = suspendCoroutine { continuation ->
        client.queryPurchasesAsync(BillingClient.ProductType.INAPP) { _, purchases ->
            continuation.resume(purchases.any { productId in it.products })
        }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        // Only the first purchase is looked at and forwarded; an empty or null list gives null,
        // and then nothing is recorded.
        val purchase = purchases?.firstOrNull()
        if (result.responseCode == BillingClient.BillingResponseCode.OK && purchase != null) {
            App.prefs().putBoolean("is_no_ads_purchased", true)
        }
        BillingHolder.instance.onPurchaseResult(result.responseCode, purchase)
    }

    companion object {
        private var instance: InAppPurchasesManager? = null

        /**
         * Creates the single instance lazily from the application context, so an Activity passed
         * in here is not kept.
         */
        fun getInstance(context: Context): InAppPurchasesManager =
            instance ?: InAppPurchasesManager(context.applicationContext).also { instance = it }
    }
}
