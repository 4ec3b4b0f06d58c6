// Stand-in for Google Play Billing (com.android.billingclient:billing, not served here): only the
// members the app calls. The store always answers unpaid: nothing is owned and every purchase flow
// ends USER_CANCELED. Its catalogue lists the no-ads product with a price.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingResult(val responseCode: Int)

class Purchase(val products: List<String>)

class ProductDetails(val productId: String, val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails?) {
    class OneTimePurchaseOfferDetails(val formattedPrice: String)
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?)
}

class QueryProductDetailsParams private constructor(val products: List<Product>) {
    class Product private constructor(val productId: String, val productType: String) {
        class Builder {
            private var id = ""
            private var type = ""
            fun setProductId(id: String) = apply { this.id = id }
            fun setProductType(type: String) = apply { this.type = type }
            fun build() = Product(id, type)
        }

        companion object {
            fun newBuilder() = Builder()
        }
    }

    class Builder {
        private var products = emptyList<Product>()
        fun setProductList(products: List<Product>) = apply { this.products = products }
        fun build() = QueryProductDetailsParams(products)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(val productDetails: ProductDetails?) {
    class Builder {
        private var details: ProductDetails? = null
        fun setProductDetails(details: ProductDetails) = apply { this.details = details }
        fun build() = BillingFlowParams(details)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {

    private val main = Handler(Looper.getMainLooper())

    object ProductType {
        const val INAPP = "inapp"
    }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_UNAVAILABLE = 4
    }

    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        /**
         * Without setListener this throws NullPointerException, whereas the real Play Billing
         * builder throws IllegalArgumentException for a missing listener.
         */
        fun build() = BillingClient(listener!!)
    }

    /** the catalogue's products; an unknown id answers ITEM_UNAVAILABLE */
    fun queryProductDetailsAsync(params: QueryProductDetailsParams, callback: (BillingResult, List<ProductDetails>?) -> Unit) {
        // This answers without any connection being started, unlike the real client, which reports
        // SERVICE_DISCONNECTED until startConnection has succeeded.
        val details = params.products.map { product ->
            catalogue[product.productId]?.let { ProductDetails(product.productId, ProductDetails.OneTimePurchaseOfferDetails(it)) }
        }
        main.post {
            // One unknown id fails the whole query here, while the real client answers OK and
            // leaves unknown products out of the list.
            if (details.any { it == null }) callback(BillingResult(BillingResponseCode.ITEM_UNAVAILABLE), null)
            else callback(BillingResult(BillingResponseCode.OK), details.filterNotNull())
        }
    }

    /** nothing is owned */
    fun queryPurchasesAsync(@Suppress("UNUSED_PARAMETER") productType: String, callback: (BillingResult, List<Purchase>) -> Unit) {
        main.post { callback(BillingResult(BillingResponseCode.OK), emptyList()) }
    }

    /** the user leaves every purchase flow unpaid */
    fun launchBillingFlow(@Suppress("UNUSED_PARAMETER") activity: Activity, @Suppress("UNUSED_PARAMETER") params: BillingFlowParams): BillingResult {
        main.post { listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null) }
        return BillingResult(BillingResponseCode.OK)
    }

    companion object {
        /** product id -> price */
        val catalogue = mutableMapOf("no_ads" to "$2.99")

        fun newBuilder(context: Context) = Builder(context)
    }
}
