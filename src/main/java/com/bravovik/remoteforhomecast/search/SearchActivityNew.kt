/*
 * Shows a device-search screen that lists saved devices and devices found by a network search, and
 * hands off to an IR or input remote screen when the session state changes. onCreate inflates and
 * binds the layout by hand, registers the activity as the SearchHost, sets up both device
 * adapters, fills the saved list from DeviceStorage and wires the touch handlers. The
 * touchListener toggles a search: from IDLE it takes a Wi-Fi multicast lock, sets the view model
 * state to SEARCHING, observes its LiveData, launches searchDevices on the IO dispatcher and polls
 * until the state leaves SEARCHING. onResume registers with BillingHolder and onPause unregisters,
 * while onStop releases the lock and stops the search.
 */
package com.bravovik.remoteforhomecast.search

import adapters.AvailableDevicesAdapter
import adapters.MyDevicesAdapter
import ads.AdsHelper
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import banner.BannerAd
import base.BaseActivity
import billing.BillingHolder
import billing.BillingEvent
import billing.PurchaseStateListener
import com.bumptech.glide.Glide
import com.bravovik.remoteforhomecast.App
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.onlinecontainer.types.ir.builtin.OnlineContainerIRActivity
import com.bravovik.remoteforhomecast.onlinecontainer.types.ir.input.OnlineContainerIRInputActivity
import com.bravovik.remoteforhomecast.viewsused.AppToolbarView
import com.bravovik.remoteforhomecast.viewsused.SessionStateContainerView
import com.bravovik.remoteforhomecast.viewsused.settings.SettingsHeader
import connection.ConnectionModeCallback
import databinding.ActivitySearchNewBinding
import databinding.ManualDeviceViewBinding
import devices.SavedDevice
import discovery.AvailableDevicesCallback
import discovery.BannerLoadTask
import discovery.ClickListener
import discovery.DeviceStorage
import discovery.MyDeviceLongPressListener
import discovery.MyDevicePressListener
import discovery.RefreshAnimationEnd
import discovery.RefreshTouchListener
import discovery.SearchObserver
import discovery.SearchScreenCallback
import discovery.SearchState
import discovery.SearchStatusChangeObserver
import discovery.SearchStatusObserver
import discovery.SearchViewModel
import discovery.SettingsTouchAction
import extensions.applyStyledText
import extensions.fadeIn
import extensions.fadeOut
import extensions.localizedString
import host.SearchHost
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import states.LearnMoreState
import touch.DelayedTouchListener

/**
 * Passes itself to many helper classes (observers, listeners, callbacks), which reach the view
 * model and views through getSearchViewModel() and binding.
 */
class SearchActivityNew: BaseActivity(), PurchaseStateListener, SearchHost, ConnectionModeCallback {

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Built by hand in onCreate, so touching it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivitySearchNewBinding

    var bannerAd: BannerAd? = null

    /**
     * Stays null until the first search from IDLE creates it in touchListener.
     */
    var multicastLock: WifiManager.MulticastLock? = null

    /**
     * The viewModels delegate creates the view model on first access and keeps it across
     * configuration changes of this activity.
     */
    val viewModel: SearchViewModel by viewModels { SearchViewModelFactory() }

    lateinit var myDevicesListAdapter: MyDevicesAdapter
    lateinit var availableDevicesListAdapter: AvailableDevicesAdapter

    private val clickListener = ClickListener(this)

    init {
        // The instance is not stored, so any effect comes from its constructor alone.
        SearchScreenCallback(0, this)
    }

    /**
     * Returns early when the label already has the target alpha, so repeated calls with the same
     * value do not restart a fade; for example, an empty list while alpha is 1 does nothing.
     */
    fun updateNoDevicesLabel(availableDevicesListEmpty: Boolean) {
        if (availableDevicesListEmpty) {
            if(binding.noDevicesFoundLabel.alpha == 1f) return
            binding.noDevicesFoundLabel.fadeIn()
        }else{
            if (binding.noDevicesFoundLabel.alpha == 0f) return
            binding.noDevicesFoundLabel.fadeOut()
        }
    }

    /**
     * Is installed on refreshContainer only through setCancelEnabled(true); from IDLE a tap starts
     * a search, and in any other state it stops the running one.
     */
    var touchListener = DelayedTouchListener(action = {
        if(getSearchViewModel().state.value == SearchState.IDLE) {
            if(multicastLock == null) {
                try {
                    multicastLock =
                        (this.getSystemService(Context.WIFI_SERVICE) as WifiManager).createMulticastLock("abc")
                }catch (e: Exception){}
            }
            // The lock is created once per activity and acquired whenever a search starts from
            // idle without it, as onStop releases it. A creation failure is swallowed, so
            // multicastLock stays null.
            if (!multicastLock!!.isHeld)
                try {
                    // With reference counting, each acquire needs its own release; the isHeld
                    // check keeps at most one acquire outstanding, which the single release in
                    // onStop balances.
                    multicastLock!!.setReferenceCounted(true)
                    multicastLock!!.acquire()
                }catch (e: Exception){ println(e) }
            // Disables the button and fades the refresh icon and text; RefreshAnimationEnd runs
            // when the fade finishes.
            setCancelEnabled(false)
            animateRefresh(false)
            val devicesObserver = SearchObserver(this)
            val statesObserver = SearchStatusObserver(this)
            // The state is set before the observer is added, so the first value the observer gets
            // and the polling loop below both see SEARCHING.
            getSearchViewModel().state.value = SearchState.SEARCHING
            println("search: status changed to 'searching'")
            getSearchViewModel().state.observe(this, SearchStatusChangeObserver(this, devicesObserver, statesObserver))
            println("search: observing search status from search activity")
            // Clears the previous results so the list shows only devices from this run.
            availableDevicesListAdapter.list.clear()
            availableDevicesListAdapter.notifyDataSetChanged()
            getSearchViewModel().helper.state = true
            getSearchViewModel().devices.observe(this, devicesObserver)
            getSearchViewModel().errors.observe(this, statesObserver)
            val searchViewModel = getSearchViewModel()
            // Resets the error value before the search starts, so the errors observer first sees
            // 0.
            searchViewModel.errors.value = 0
            // Runs in viewModelScope on the IO dispatcher rather than in the activity scope, and
            // the job is kept on the view model.
            searchViewModel.searchJob = searchViewModel.viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
                searchViewModel.searchDevices(this@SearchActivityNew)
            }
            // observes the running search
            lifecycleScope.launch {
                // Checks once a second; because the loop runs in lifecycleScope, it ends when the
                // activity is destroyed.
                while(getSearchViewModel().state.value == SearchState.SEARCHING){
                    delay(1000)
                }
                // After the state leaves SEARCHING, waits 250 ms, stops the search, and shows the
                // help button only when no devices were found.
                delay(250)
                stopSearch()
                if(getSearchViewModel().devices.value.isNullOrEmpty())
                    binding.helpBtn.fadeIn()
            }
        }else{
            stopSearch()
        }
    })

    override val root: ConstraintLayout? get() = binding.root
    override val mode: Int = 2

    override fun getHostActivity(): Activity = this

    override fun onDeviceListCleared() { }

    /**
     * Stops the search, stores the state name under two preference keys, opens the matching
     * session screen and closes this one.
     */
    override fun onSessionStateChanged(newState: LearnMoreState) {
        stopSearch()
        App.prefs().putString("curr_session_state_name", newState.name)
        App.prefs().putString("last_session_state", newState.name)
        when(newState) {
            LearnMoreState.SMART -> {
                // This screen only hands off to IR or INPUT sessions. A SMART state here always
                // throws.
                throw RuntimeException("How could she slap with smart state from search activity?")
            }
            LearnMoreState.IR -> {
                startActivity(Intent(this, OnlineContainerIRActivity::class.java))
            }
            LearnMoreState.INPUT -> {
                startActivity(Intent(this, OnlineContainerIRInputActivity::class.java))
            }
            else -> { }
        }
        // Runs for every state that does not throw, including those that open no activity.
        finish()
    }

    override fun onConnectionIdle() { }

    override fun onNetworkDisconnected() {
        Toast.makeText(this, getString(R.string.network_disconnected), Toast.LENGTH_LONG).show()
    }

    fun getSearchViewModel(): SearchViewModel { return viewModel }
    fun stopSearch() { getSearchViewModel().stopSearch() }

    /**
     * True gives full opacity, the purple icon and the toggle listener; false dims to 0.5, shows
     * the gray icon and removes the listener so taps are ignored.
     */
    fun setCancelEnabled(yes: Boolean) {
        binding.refreshContainer.run {
            val opacity: Float
            val iconRes: Int

            if (yes) {
                opacity = 1f
                iconRes = R.drawable.cancel_purple
                setOnTouchListener(touchListener)
            } else {
                opacity = 0.5f
                iconRes = R.drawable.cancel_gray
                setOnTouchListener(null)
            }

            binding.refreshTV.alpha = opacity
            // Glide loads the drawable resource into the refresh icon.
            Glide.with(this@SearchActivityNew).load(iconRes).into(binding.refreshIV)
        }
    }

    /**
     * Both views fade to INVISIBLE over 250 ms; only the text fade carries onEnd, so
     * RefreshAnimationEnd runs once per call with the given isReset.
     */
    fun animateRefresh(isReset: Boolean) {
        binding.refreshIV.fadeOut(duration = 250L, endVisibility = View.INVISIBLE)
        binding.refreshTV.fadeOut(
            duration = 250L,
            endVisibility = View.INVISIBLE,
            onEnd = RefreshAnimationEnd(this, isReset)
        )
    }

    /**
     * Any billing event received while this screen is registered stops the search.
     */
    override fun onRefreshRequested(purchase: BillingEvent) {
        stopSearch()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent, so the root becomes the activity's content in setContentView.
        val view = layoutInflater.inflate(R.layout.activity_search_new, null, false)

        // finds a child view of the inflated layout, failing when the layout lacks it
        fun <T : View> requireChild(id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val adsContainer = requireChild<FrameLayout>(R.id.adsContainer)
        // Lookups without a val only check that the view exists; a missing one throws before any
        // binding is built.
        requireChild<LinearLayoutCompat>(R.id.availableDevicesContainer)
        val availableDevicesRV = requireChild<RecyclerView>(R.id.availableDevicesRV)
        requireChild<SettingsHeader>(R.id.availableDevicesTitle)
        requireChild<LinearLayoutCompat>(R.id.backgroundView)
        requireChild<AppCompatTextView>(R.id.connectionTitleTV)
        val contentContainer = requireChild<ConstraintLayout>(R.id.contentContainer)
        requireChild<LinearLayoutCompat>(R.id.devicesContainer)
        val editTV = requireChild<AppCompatTextView>(R.id.editTV)
        val helpBtn = requireChild<AppCompatTextView>(R.id.helpBtn)
        val loadingIndicator = requireChild<ProgressBar>(R.id.loadingIndicator)
        val manualDeviceContainerView = requireChild<LinearLayoutCompat>(R.id.manualDeviceContainerView)
        val manualDeviceView = ManualDeviceViewBinding.bind(requireChild<View>(R.id.manualDeviceView))
        requireChild<LinearLayoutCompat>(R.id.myDevicesContainer)
        val myDevicesRV = requireChild<RecyclerView>(R.id.myDevicesRV)
        val noDevicesFoundLabel = requireChild<AppCompatTextView>(R.id.noDevicesFoundLabel)
        val refreshContainer = requireChild<LinearLayoutCompat>(R.id.refreshContainer)
        val refreshIV = requireChild<AppCompatImageView>(R.id.refreshIV)
        val refreshTV = requireChild<AppCompatTextView>(R.id.refreshTV)
        val scrollView = requireChild<ScrollView>(R.id.scrollView)
        val sessionStateContainerView = requireChild<SessionStateContainerView>(R.id.sessionStateContainerView)
        val settingsContainer = requireChild<LinearLayoutCompat>(R.id.settingsContainer)
        val toolbar = requireChild<AppToolbarView>(R.id.toolbar)
        requireChild<AppCompatTextView>(R.id.toolbar_title)
        val topTitleTV = requireChild<AppCompatTextView>(R.id.topTitleTV)

        // The layout root must be a ConstraintLayout, or this cast throws ClassCastException.
        val rootLayout = view as ConstraintLayout
        // Arguments are positional and must follow the order of ActivitySearchNewBinding's
        // constructor.
        binding = ActivitySearchNewBinding(
            rootLayout, adsContainer, availableDevicesRV,
            contentContainer, editTV, helpBtn, loadingIndicator, manualDeviceContainerView, manualDeviceView,
            myDevicesRV, noDevicesFoundLabel, refreshContainer, refreshIV, refreshTV,
            scrollView, sessionStateContainerView, settingsContainer, toolbar, topTitleTV
        )
        setContentView(rootLayout)

        SearchHost.Registry.setHost(this)

        setSupportActionBar(binding.toolbar)
        // The empty title hides the default label; the up button pressed goes to
        // onSupportNavigateUp.
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        binding.sessionStateContainerView.callback = this

        availableDevicesListAdapter = AvailableDevicesAdapter(AvailableDevicesCallback(this))
        binding.availableDevicesRV.run {
            adapter = availableDevicesListAdapter
            layoutManager = LinearLayoutManager(this@SearchActivityNew)
        }

        myDevicesListAdapter = MyDevicesAdapter(MyDevicePressListener(this), MyDeviceLongPressListener(this))
        binding.myDevicesRV.run {
            adapter = myDevicesListAdapter
            layoutManager = LinearLayoutManager(this@SearchActivityNew)
        }

        // Collects stored devices by name; a null name list gives an empty list, and names whose
        // device lookup returns null are skipped.
        val savedDevices = ArrayList<SavedDevice>()
        val deviceNames = DeviceStorage.getDeviceNames()
        if (deviceNames != null) {
            for (deviceName in deviceNames) {
                val device = DeviceStorage.getDevice(deviceName)
                if (device != null) {
                    savedDevices.add(device)
                }
            }
        }

        // apply returns the adapter itself, so attachTo runs on the same adapter after its list is
        // replaced.
        myDevicesListAdapter
            .apply { list = savedDevices; notifyDataSetChanged() }
            .attachTo(binding.myDevicesRV)

        // Hidden by alpha rather than visibility, so it keeps its place in the layout.
        binding.loadingIndicator.alpha = 0f

        // Runs the same fade as a search start, but with the reset flag for the initial button
        // state.
        animateRefresh(true)

        val topExplanation = localizedString(this, R.string.search_activity_top_explanation)
        binding.topTitleTV.applyStyledText(text = topExplanation)
        binding.manualDeviceContainerView.visibility = View.GONE

        binding.settingsContainer.setOnTouchListener(DelayedTouchListener(SettingsTouchAction(this)))
        // Replaces any earlier refresh listener; setCancelEnabled later swaps in touchListener or
        // null.
        binding.refreshContainer.setOnTouchListener(RefreshTouchListener(this))
        binding.editTV.setOnClickListener(clickListener)

        binding.scrollView.smoothScrollTo(0, 0)

        binding.helpBtn.visibility = View.GONE

        // Loads a banner only when the flag is on and none exists yet; posting to the container
        // queues the load to run after onCreate returns.
        if(AdsHelper.instance.isBannerFlagOn() && bannerAd == null) {
            val adUnitId = App.prefs().getString("banner_remote_select" + "ADS_", null)!!
            binding.contentContainer.post(BannerLoadTask(this, adUnitId, 0))
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the true set on helper.state when a search starts.
        getSearchViewModel().helper.state = false
    }

    override fun onPause() {
        super.onPause()
        val billingHolder = BillingHolder.instance
        val listeners = billingHolder.listeners
        // Removes the listener only if present, pairing with registerListener in onResume; the
        // interstitial is destroyed here and set up again in onResume.
        if (listeners != null && listeners.contains(this)) {
            billingHolder.listeners!!.remove(this)
        }
        BillingHolder.instance.destroyInterstitialAd(this)
    }

    override fun onResume() {
        super.onResume()
        BillingHolder.instance.registerListener(this)
        BillingHolder.instance.initializeAd(this)
        // the adapter must already have been created in onCreate
        availableDevicesListAdapter
    }

    override fun onStop() {
        super.onStop()

        try {
            // The catch covers a lock that was never created and a reference-counted lock with no
            // outstanding acquire, which throws on release.
            multicastLock!!.release()
        } catch (e: Exception) { println(e) }
        stopSearch()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Sends the up action through the back dispatcher and returns false.
        onBackPressedDispatcher.onBackPressed()
        return false
    }

}
