/*
 * Builds a tabbed help screen whose pages are LearnMoreState values chosen from app config: IR
 * when HAS_IR is set, otherwise INPUT, plus SMART when is_app_smart is set. The same state list
 * feeds both the pager adapter and the tab titles, and tab taps go through selectTab so the pager
 * and tab strip move together. The first page comes from the first_state extra, with SMART used
 * when it is absent. When ads are enabled, a banner load is posted to the content container with a
 * key read from config.
 */
package com.bravovik.remoteforhomecast.learnmore

import android.os.Build
import android.os.Bundle

import ads.AdsHelper
import banner.BannerAd
import base.BaseActivity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.bravovik.remoteforhomecast.App
import config.AppConfig
import databinding.ActivityLearnMoreNewBinding
import learnmorehelpers.BannerLoadRunnable
import learnmorehelpers.TabPagerAdapter
import states.LearnMoreState
import states.LearnMoreStates

/**
 * learn more page activity contains several fragments of the [LearnMoreState] state, depending on
 * what states exist for this app
 */
class LearnMoreActivityNew : BaseActivity() {
    private lateinit var binding: ActivityLearnMoreNewBinding

    private var bannerAd: BannerAd? = null

    /**
     * Inner so it can call this activity's selectTab; a tap scrolls smoothly, while reselecting
     * only prints to standard output.
     */
    private inner class TabSelectListener : OnTabSelectListener {
        override fun onTabSelect(position: Int) {
            selectTab(position, true)
        }

        override fun onTabReselect(position: Int) {
            println("Reselect!")
        }
    }

    private val tabSelectListener = TabSelectListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLearnMoreNewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // apply tabs titles and fragments
        val availableStates = arrayListOf<LearnMoreState>()

        if (AppConfig.getBoolean(App.getInstance(), "HAS_IR")) {
            availableStates.add(LearnMoreState.IR)
        } else {
            availableStates.add(LearnMoreState.INPUT)
        }
        if (AppConfig.getBoolean(App.getInstance(), "is_app_smart")) {
            availableStates.add(LearnMoreState.SMART)
        }

        binding.pager.adapter = TabPagerAdapter(availableStates, this)

        // Titles are mapped in the same order as the list given to the adapter, so tab i and page
        // i describe the same state.
        binding.tabs.setTabData(availableStates.map { getString(it.titleRes) }.toTypedArray())
        binding.tabs.setOnTabSelectListener(tabSelectListener)


        // From API 33 the typed getSerializableExtra is used; before that an as? cast turns a
        // missing or mismatched extra into null.
        val selectedState: LearnMoreState? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("first_state", LearnMoreState::class.java)
        } else {
            intent.getSerializableExtra("first_state") as? LearnMoreState
        }

        // apply the initial state
        if (selectedState != null) {
            // The initial move is made without smooth scrolling so the page simply appears.
            selectTab(
                LearnMoreStates.getAll().indexOf(selectedState),
                false
            )
        } else {
            selectTab(
                LearnMoreStates.getAll().indexOf(LearnMoreState.SMART),
                false
            )
        }

        // if ads are available, show one
        if (AdsHelper.instance.isAdsEnabled() && bannerAd == null) {
            // The !! throws NullPointerException if config returns no string for this key.
            val bannerKey = AppConfig.getString(
                App.getInstance(), "banner_learn_more" + "ADS_"
            )!!
            // Posting defers the banner load until the container's message queue runs the
            // runnable, after onCreate has returned.
            binding.contentContainer.post(
                BannerLoadRunnable(
                    this@LearnMoreActivityNew,
                    bannerKey
                )
            )
        }
    }


    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    companion object {
        const val DEFAULT_TAB = 0
    }

    /**
     * Sets the pager page and the tab strip's current tab to the same position; smoothScroll is
     * true for user taps and false for the initial page.
     */
    fun selectTab(position: Int, smoothScroll: Boolean) {
        binding.pager.setCurrentItem(position, smoothScroll)
        binding.tabs.currentTab = position
    }
}
