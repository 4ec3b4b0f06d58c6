/*
 * Builds a custom top bar on ConstraintLayout: it inflates its own layout, binds the child views
 * and attaches click and touch listeners from helper classes, each given this view.
 * setupRecycleView fills a recycler view supplied by callback with either feature or capability
 * rows. It does so only while floatingRVHandler reports a pending request and checkRecycleView
 * returns 0, and it posts the final wiring to run after the current layout pass. setEditMode swaps
 * the done button with the other three containers. The callback supplies both the recycler view
 * and the banner height, so it must be set before either is used.
 */
package com.bravovik.remoteforhomecast.topbar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import com.bravovik.remoteforhomecast.R
import topbarhelpers.CapabilityListener
import topbarhelpers.CapabilitySetupRunnable
import topbarhelpers.DoneListener
import topbarhelpers.DoneTouchListener
import topbarhelpers.FeatureSetupRunnable
import topbarhelpers.FloatingRVFeatureListener
import topbarhelpers.FloatingRVHandler
import topbarhelpers.ItemModel
import topbarhelpers.SettingsTouchCallback
import topbarhelpers.TitleClickListener
import topbarhelpers.TopBarCallback
import topbarhelpers.TopBarContract
import topbarhelpers.ViewBindingInflater
import topbarhelpers.Feature
import topbarhelpers.Capability
import topbarhelpers.ClickListener
import databinding.TopBarBinding
import touch.DelayedTouchListener
import topbarhelpers.FeatureAdapter
import utils.ViewTagUtil
import extensions.fadeIn
import extensions.slide
import utils.AnimationUtils
import java.util.ArrayList

class TopBarView constructor(context: Context, attrs: AttributeSet) :
    ConstraintLayout(context, attrs), TopBarContract {

    /**
     * Left null, no feature rows are added in setupRecycleView.
     */
    var features: ArrayList<Feature>? = null
    var capabilities: ArrayList<Capability>? = null
    /**
     * Shared with the listeners and runnables built here, and given this view during init.
     */
    var floatingRVHandler = FloatingRVHandler()
    var doneListener: DoneListener? = null
    override lateinit var binding: TopBarBinding
    /**
     * While null, setupRecycleView adds nothing and getBannerAdHeight returns 0.
     */
    var callback: TopBarCallback? = null

    lateinit var onSettingsContainerTouch: DelayedTouchListener

    companion object {
        const val defaultValue = 0
    }

    init {
        // Inflating with this view as root attaches the layout's children here, so bind(this) on
        // the next line can find them; swapping the two lines would fail.
        inflate(context, R.layout.top_bar_view, this)
        binding = TopBarBinding.bind(this)
        // Kept in a field and also installed on settingsContainer below.
        onSettingsContainerTouch = DelayedTouchListener(SettingsTouchCallback(this))
        floatingRVHandler.setTopBarView(this)
        binding.titleContainer.setOnClickListener(TitleClickListener(this))
        binding.actionsContainer.setOnClickListener(ClickListener(1, this))
        binding.settingsContainer.setOnTouchListener(onSettingsContainerTouch)
        binding.doneContainer.setOnTouchListener(
            DelayedTouchListener(
                DoneTouchListener(this)
            )
        )

        // Any exception while setting the two images is printed instead of thrown, so construction
        // still completes.
        try {
            binding.settingsContainerIV.setImageResource(R.drawable.top_bar_settings_container)
            binding.actionsContainerIV.setImageResource(R.drawable.top_bar_actions_container_unpressed_day)
        } catch (e: Exception) {
            println(e)
        }
    }

    /**
     * When visible is true, the view's top is constrained to the parent's top; otherwise its
     * bottom goes there, so the bar sits above the parent. Both use margin 0 and 250 ms. The
     * parent must be a ConstraintLayout, or the cast throws.
     */
    fun animateSlide(visible: Boolean) {
        if (visible) {
            AnimationUtils.animateConstraint(
                this, ConstraintSet.TOP, ConstraintSet.BOTTOM,
                parent as ConstraintLayout, ConstraintSet.TOP, 0, 250L, null
            )
        } else {
            AnimationUtils.animateConstraint(
                this, ConstraintSet.BOTTOM, ConstraintSet.TOP,
                parent as ConstraintLayout, ConstraintSet.TOP, 0, 250L, null
            )
        }
    }

    /**
     * Adapter will be set to each recycleView in here.
     * @param recycleViewType which recyclerView to inflate: 1 for actions, 2 for features
     */
    fun setupRecycleView(recycleViewType: Int) {

        // Does nothing unless the handler has a request pending.
        if (!floatingRVHandler.getIsPending())
            return

        // Any nonzero result from checkRecycleView stops setup before the pending flag is cleared.
        if (floatingRVHandler.checkRecycleView(this, binding) != 0) return

        // get the recycle view and prepare it
        callback?.recycleView()?.apply {

            // Clearing the flag makes later calls return early until the handler marks a request
            // pending again.
            floatingRVHandler.setIsPending(false)
            tag = ViewTagUtil.tagFor(recycleViewType)

            val adapter = FeatureAdapter(ViewBindingInflater.inflater, this)
            setAdapter(adapter)
            layoutManager = LinearLayoutManager(context)
            adapter.setRepository(floatingRVHandler)
            val spacing = binding.root.resources.getDimensionPixelSize(R.dimen.external_tv_item_spacing)
            adapter.setSpacing(spacing)

            when (recycleViewType) {
                2 -> {

                    val listener = FloatingRVFeatureListener(floatingRVHandler)

                    features?.forEach { feature ->
                        val featureTitle = this@TopBarView.context.getString(feature.titleNameRes)
                        // A row is selected when its string equals the current title text; for
                        // example, a title of "Music" selects only the row whose resource string
                        // is "Music".
                        val isSelected = binding.titleTV.text == featureTitle
                        adapter.addItem(ItemModel(2, featureTitle, feature.titleNameRes, null), isSelected, null)
                    }
                    FloatingRVHandler.rotateIcon(binding.featuresExpandIV)
                    // Posting defers the setup until after titleTV's pending layout work.
                    binding.titleTV.post(
                        FeatureSetupRunnable(
                            this, binding,
                            adapter, listener
                        )
                    )
                }
                1 -> {

                    val listener = CapabilityListener(floatingRVHandler)

                    capabilities?.forEach { capability ->
                        val capabilityTitle = this@TopBarView.context.getString(capability.titleRes)
                        // icon by the capability's position in its enum
                        val iconRes = when (capability.ordinal) {
                            0 -> R.drawable.top_bar_keyboard
                            1 -> R.drawable.top_bar_input
                            2 -> R.drawable.top_bar_power
                            3 -> R.drawable.top_bar_timer
                            else -> throw NoWhenBranchMatchedException()
                        }
                        // Capability rows are never added as selected, unlike feature rows.
                        adapter.addItem(
                            ItemModel(
                                1,
                                capabilityTitle,
                                capability.label,
                                iconRes
                            ), false, null
                        )
                    }
                    binding.actionsContainer.post(
                        CapabilitySetupRunnable(
                            this,
                            binding,
                            adapter,
                            floatingRVHandler, listener
                        )
                    )
                }
            }
        }
    }

    fun setEditMode(editMode: Boolean, listener: DoneListener?) {
        // Replaced on every call, even when leaving edit mode, so passing null clears the earlier
        // listener.
        doneListener = listener
        if (editMode) {
            binding.doneContainer.fadeIn()
            binding.actionsContainer.slide()
            binding.titleContainer.slide()
            binding.settingsContainer.slide()
        } else {
            binding.doneContainer.slide()
            binding.actionsContainer.fadeIn()
            binding.titleContainer.fadeIn()
            binding.settingsContainer.fadeIn()
        }
    }

    fun getBackButton(): View? {
        return binding.backBtn
    }

    override fun getBannerAdHeight(): Int {
        // Falls back to 0 when no callback is set.
        return callback?.adHeight() ?: 0
    }

    /**
     * Exposes this instance through the contract property.
     */
    override val topBarView = this

    fun setFeature(feature: Feature) {
        // The row selection in setupRecycleView compares against getString(titleNameRes), so a row
        // shows as selected only if this name equals that string.
        binding.titleTV.text = feature.name
    }

}
