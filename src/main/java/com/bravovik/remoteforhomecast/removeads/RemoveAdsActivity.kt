/*
 * Runs a screen where the user can buy a no-ads in-app product, or see that it is already bought.
 * Each onResume shows a validating message on the flipper's first child and registers the activity
 * with BillingHolder as both a purchase-state and an in-app billing listener. The
 * onPurchaseStateRefresh and onRetryPurchase overrides run checkPurchaseStatus, which either
 * trusts a stored preference flag or queries product details, then calls setStatus. setStatus
 * records the screen state, fills the text and button, and flips to the content child. The stored
 * state then decides what a tap on the action button does.
 */
package com.bravovik.remoteforhomecast.removeads

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import ads.AdsHelper
import billing.BillingEvent
import billing.BillingHolder
import billing.PurchaseStateListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.github.ybq.android.spinkit.SpinKitView
import com.bravovik.remoteforhomecast.App
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.ads.inapp.InAppPurchaseCallback
import com.bravovik.remoteforhomecast.ads.inapp.InAppPurchasesManager
import com.bravovik.remoteforhomecast.viewsused.AppButtonView
import com.bravovik.remoteforhomecast.viewsused.AppToolbarView
import databinding.ActivityRemoveAdsBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import touch.DelayedTouchListener
import ui.TextStyler
import animations.ViewAnimations
import utils.UiUtils

class RemoveAdsActivity : AppCompatActivity(), PurchaseStateListener,
    InAppPurchaseCallback {

    companion object {
        const val NO_ACTION = 0

        // screen states
        private const val STATE_NOT_PURCHASED = 1
        private const val STATE_PURCHASED = 2
        private const val STATE_NO_INTERNET = 3
        private const val STATE_SERVER_ERROR = 4
    }

    lateinit var binding: ActivityRemoveAdsBinding
    /**
     * Set from the last successful details query to the whole returned list; the action button
     * buys its first entry.
     */
    var productDetails: List<ProductDetails>? = null
    /**
     * Written only by setStatus and read by actionTouchListener. It starts as STATE_NOT_PURCHASED,
     * so a tap before any status arrives tries a purchase, which does nothing while productDetails
     * is still null.
     */
    var state = STATE_NOT_PURCHASED
    /**
     * Incremented before the modulo test, so starting at 1 the first toast comes on the 7th tap (1
     * to 8), then on every 8th tap after that.
     */
    var tapCount = 1


    /**
     * Chooses the button's action from the current state: buy when not purchased, re-show the
     * purchased text, or retry by registering again with BillingHolder after an offline or server
     * error.
     */
    val actionTouchListener = DelayedTouchListener({
        when (state) {

            // Launched on the main dispatcher; if productDetails is null or empty the let block is
            // skipped and no purchase flow starts.
            STATE_NOT_PURCHASED -> lifecycleScope.launch(Dispatchers.Main) {
                // start the purchase of the no-ads product
                productDetails?.firstOrNull()?.let {
                    InAppPurchasesManager.getInstance(this@RemoveAdsActivity)
                        .launchPurchaseFlow(this@RemoveAdsActivity, it)
                }
            }

            STATE_PURCHASED -> showPurchasedState()

            STATE_NO_INTERNET,
            STATE_SERVER_ERROR -> {
                BillingHolder.instance.registerListener(this)
                BillingHolder.instance.registerInAppBillingListener(this)
            }
        }
    })


    /**
     * Counts taps on the illustration. Every 8th tap raises a counter kept in the view's tag and
     * shows a toast built from it.
     */
    val illuTouchListener = DelayedTouchListener({

        tapCount += 1
        if (tapCount % 8 == 0) {

            // Needs the image's tag to hold an integer string, otherwise toInt throws; e.g. tag
            // "3" becomes 4 and the toast reads "hahahaha".
            val tag = binding.illuIV.tag.toString().toInt() + 1
            binding.illuIV.tag = tag

            var toastTxt = "ha".repeat(tag)

            // Tags 15, 20, 25, 50 and 80 each run one animation. Any other tag above 10 only gets
            // a "!" prefix on its toast.
            when (tag) {
                15 -> {
                    UiUtils.playAnimation(binding.illuIV, 12000L)
                }
                20 -> {
                    // When the layout has no toolbar title, this returns from the lambda before
                    // the toast is shown.
                    val title = binding.toolbarTitle ?: return@DelayedTouchListener
                    title.animate().scaleX(0.5f).scaleY(0.5f).setDuration(250).start()
                }
                25 -> {
                    binding.descriptionTV.animate().scaleX(8f).scaleY(8f).setDuration(250).start()
                }
                50 -> {
                    binding.statusTV.animate().scaleX(8f).scaleY(8f).setDuration(250).start()
                }
                80 -> {
                    binding.submitBtn?.let { ViewAnimations.animateOut(view = it) }
                }
                else -> {
                    if (tag > 10) toastTxt = "!$toastTxt"
                }
            }
            Toast.makeText(this, toastTxt, Toast.LENGTH_SHORT).show()
        }
    }, 0.5f)

    /**
     * Builds the binding by hand from the inflated layout. Views that come back null throw a
     * NullPointerException naming the id. actionBtn, actionBtnTV, the progress bar, submitBtn,
     * toolbar and toolbarTitle may be absent, which is why later code reaches them with safe
     * calls.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // bind the layout views
        val root = layoutInflater.inflate(R.layout.activity_remove_ads, null, false)
        val actionBtn = ViewBindings.findChildViewById<ConstraintLayout>(root, R.id.actionBtn)
        val actionBtnTV = ViewBindings.findChildViewById<AppCompatTextView>(root, R.id.actionBtnTV)
        val actionsContainer = ViewBindings.findChildViewById<ConstraintLayout>(root, R.id.actionsContainer)
            ?: throw missingViewException(root, R.id.actionsContainer)
        // Only checked for presence; the container itself is not kept in the binding.
        ViewBindings.findChildViewById<ConstraintLayout>(root, R.id.contentContainer)
            ?: throw missingViewException(root, R.id.contentContainer)
        val contentContainerFlipper = ViewBindings.findChildViewById<ViewFlipper>(root, R.id.contentContainerFlipper)
            ?: throw missingViewException(root, R.id.contentContainerFlipper)
        val descriptionTV = ViewBindings.findChildViewById<AppCompatTextView>(root, R.id.descriptionTV)
            ?: throw missingViewException(root, R.id.descriptionTV)
        val illuIV = ViewBindings.findChildViewById<AppCompatImageView>(root, R.id.illuIV)
            ?: throw missingViewException(root, R.id.illuIV)
        val loadingContainer = ViewBindings.findChildViewById<LinearLayoutCompat>(root, R.id.loadingContainer)
            ?: throw missingViewException(root, R.id.loadingContainer)
        val loadingContainerProgressBar =
            ViewBindings.findChildViewById<SpinKitView>(root, R.id.loadingContainerProgressBar)
        val statusTV = ViewBindings.findChildViewById<AppCompatTextView>(root, R.id.statusTV)
            ?: throw missingViewException(root, R.id.statusTV)
        val submitBtn = ViewBindings.findChildViewById<AppButtonView>(root, R.id.submitBtn)
        val toolbar = ViewBindings.findChildViewById<AppToolbarView>(root, R.id.toolbar)
        val toolbarTitle = ViewBindings.findChildViewById<AppCompatTextView>(root, R.id.toolbar_title)
        binding = ActivityRemoveAdsBinding(
            root as ConstraintLayout,
            actionBtn,
            actionBtnTV,
            actionsContainer,
            contentContainerFlipper,
            descriptionTV,
            illuIV,
            loadingContainer,
            statusTV,
            submitBtn,
            toolbar,
            toolbarTitle
        )
        setContentView(binding.root)
        // The empty title set below hides the default label on the toolbar.
        setSupportActionBar(binding.toolbar)


        // setup toolbar
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // setup view flipper
        binding.contentContainerFlipper.setInAnimation(this, android.R.anim.slide_in_left)
        // Flipping between child 0 (loading) and child 1 (content) slides in from the left and out
        // to the right.
        binding.contentContainerFlipper.setOutAnimation(this, android.R.anim.slide_out_right)

        // setup touch listener
        binding.actionBtn?.setOnTouchListener(actionTouchListener)
        binding.illuIV.setOnTouchListener(illuTouchListener)


        // style the window on Lollipop and newer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Window styling and the navigation bar colour apply only on API 21 and up.
            UiUtils.applyWindowStyle(this)
            window.navigationBarColor =
                ContextCompat.getColor(this, R.color.colorVcBackgroundFancy)
        }
    }

    private fun missingViewException(root: View, id: Int): NullPointerException {
        // Uses the resource name of the id so the message says which view is missing.
        return NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
    }

    /**
     * Checks purchases and refresh view
     */
    fun checkPurchaseStatus() {


        // A stored purchase flag skips every network call and shows the purchased state at once.
        if (App.prefs().getBoolean(
                "is_no_ads_purchased",
                false)
        ) {
            showPurchasedState()
            return
        }

        // state - loading purchases
        binding.statusTV.text = getString(R.string.remove_ads_status_loading_purchases)

        // let's check if we have this purchase
        lifecycleScope.launch {

            // the product id of the no-ads purchase
            val noAdsProductId = getString(R.string.no_ads_product_id)

            // Local helper that appends the formatted price in brackets, e.g. "... [price]", to
            // the description. The !! throws if the product has no one-time offer.
            fun showBaseState(details: ProductDetails) {

                // adjust state
                var description = getString(R.string.remove_ads_status_did_not_purchase_description)

                // get the price
                val price = details.oneTimePurchaseOfferDetails!!.formattedPrice

                // add price
                description += " [${price}]"
                setStatus(
                    STATE_NOT_PURCHASED,
                    description,
                    getString(R.string.remove_ads_status_did_not_purchase_btn)
                )
            }

            // Captured before switching dispatchers so the IO block and the details query get the
            // activity as context.
            val context: Context = this@RemoveAdsActivity
            // The checkProduct call runs on the IO dispatcher and must finish before product
            // details are fetched.
            withContext(Dispatchers.IO) {
                AdsHelper.instance.checkProduct(context, noAdsProductId, true)
            }

            // get product for price
            val productList = listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(noAdsProductId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            )
            // Returns a pair: a billing result with a response code, and a possibly null list of
            // product details.
            val result = InAppPurchasesManager.getInstance(context)
                .fetchProductsDetails(productList)

            // adjust state
            if (result.first.responseCode == BillingClient.BillingResponseCode.OK) {
                val details = result.second
                productDetails = details
                // If the list is null or lacks the no-ads id, no status is set and the screen
                // stays on the loading view.
                if (details != null) {
                    for (item in details) {
                        if (item.productId == noAdsProductId) {
                            showBaseState(item)
                            return@launch
                        }
                    }
                }
            } else {
                // Any non-OK response code gives the server-error state, whose button then retries
                // by registering listeners again.
                setStatus(
                    STATE_SERVER_ERROR,
                    getString(R.string.remove_ads_status_server_error_description),
                    getString(R.string.remove_ads_status_server_error_btn)
                )
            }
        }
    }

    /**
     * Stores the new state before updating views, so the next button tap follows it. The flipper
     * moves to the content child only when the loading container's out-animation ends.
     */
    fun setStatus(state: Int, statusText: String, actionText: String?) {

        this.state = state

        // set text
        binding.descriptionTV.let {

            // do the styling
            TextStyler.applyStyle(
                it,
                null,
                statusText,
                null,
                color1 = ContextCompat.getColor(this, R.color.colorNoAdsText),
                color2 = ContextCompat.getColor(this, R.color.colorIfForSomeReasonBold)
            )
        }

        // setup action button
        if (actionText == null) {
            // A null action text hides the button; showPurchasedState relies on this because
            // nothing is left to do.
            binding.actionBtn?.visibility = View.GONE
        } else {
            binding.actionBtnTV?.text = actionText
            binding.actionBtn?.visibility = View.VISIBLE
        }

        // animate the loading container
        ViewAnimations.animateOut(
            view = binding.loadingContainer,
            listener = { binding.contentContainerFlipper.displayedChild = 1 }
        )

    }

    fun showPurchasedState() {
        setStatus(
            STATE_PURCHASED,
            getString(R.string.remove_ads_status_purchased_description),
            null)
    }

    /**
     * The toolbar's up arrow closes the activity instead of going to a parent screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     *
     * ******************* ---------- LISTENERS OVERRIDE ---------- **************************
     *
     */
    override fun onPurchaseResult(responseCode: Int, purchase: Purchase?) {
        // Only an OK code sets the flag and updates the screen. Cancelled or failed results leave
        // the screen as it was.
        if (responseCode == BillingClient.BillingResponseCode.OK) {

            // set the flag
            App.prefs().putBoolean("is_no_ads_purchased", true)

            showPurchasedState()
        }
    }

    /**
     * Shows the offline text with a retry button; a tap in STATE_NO_INTERNET registers with
     * BillingHolder again.
     */
    override fun onNoInternet() {
        setStatus(
            STATE_NO_INTERNET,
            getString(R.string.remove_ads_status_no_internet_description),
            getString(R.string.remove_ads_status_no_internet_btn)
        )
    }

    override fun onRetryPurchase() {
        checkPurchaseStatus()
    }

    override fun onPurchaseStateRefresh() {
        checkPurchaseStatus()
    }

    /**
     * Removes this activity from BillingHolder's listener list directly when present, then also
     * drops the in-app billing registration.
     */
    override fun unregisterListener(listenerType: BillingEvent) {
        BillingHolder.instance.also {
            val listeners = it.listeners
            if (listeners != null && listeners.contains(this)) {
                it.listeners!!.remove(this)
            }
        }
        BillingHolder.instance.unregisterInAppBillingListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Each return to the screen goes back to the loading child and the validating text until a
        // new status arrives.
        binding.contentContainerFlipper.displayedChild = 0
        binding.statusTV.text = getString(R.string.no_ads_validating)
        // Registration happens on every resume, so a status is requested again whenever the screen
        // becomes visible.
        BillingHolder.instance.registerListener(this)
        BillingHolder.instance.registerInAppBillingListener(this)
    }

    override fun onStop() {
        super.onStop()
        // Only the in-app billing listener is dropped here; the purchase-state registration stays
        // until unregisterListener runs.
        BillingHolder.instance.unregisterInAppBillingListener(this)
    }
}
