/*
 * Shows strip items in a RecyclerView with a locked grid, inside a small bar with an edit button.
 * setRecycleView creates listAdapter, so it must run before any click, edit-mode or save call. A
 * tap on an add item enters edit mode. A tap on a device item outside edit mode animates the row
 * and is passed to callback. Edit mode records the data source, wiggles each slot up to
 * maxStripItems and tints the container. exitEditMode undoes this and can save device ids by
 * position under the current remote id.
 */
package com.bravovik.remoteforhomecast.topstrip.top

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.bravovik.remoteforhomecast.App
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.addtomodulesssss.LockedGridLayoutManager
import databinding.ItemsBindingMarker
import databinding.TopStripBinding
import extensions.fadeIn
import extensions.fadeOut
import strip.PostLayoutAction
import strip.RecycleViewCallback
import strip.RemoveItemAction
import strip.StripCallback
import strip.StripItemsAdapter
import strip.StripListener
import strip.TouchEndAction
import strip.TouchStartAction
import stripitems.AddStripItem
import stripitems.DeviceStripItem
import stripitems.StripItem
import stripitems.StripItemsListAdapter
import touch.DelayedTouchListener
import touch.animatePress
import utils.ShowItemAction
import utils.animateBackgroundColor
import java.util.HashMap

/**
 * The top strip view that shows strip items in a little strip at the top
 */
class TopStripView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs), StripListener {

    /**
     * Assigned in bindViews during init, so it is ready before any public method runs.
     */
    private lateinit var binding: TopStripBinding
    /**
     * Created in setRecycleView; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listAdapter: StripItemsAdapter
    private lateinit var touchListener: DelayedTouchListener
    var inEditMode = false
    val addItemsHandler = Handler(Looper.getMainLooper())
    /**
     * Bounds the wiggle loops, and while it is 0 enterEditMode does nothing. setRecycleView uses
     * its own parameter for the grid span and leaves this field unchanged.
     */
    var maxStripItems = 0
    /**
     * Set to the adapter's data source when edit mode is entered.
     */
    var preEditDataSource: ArrayList<StripItem>? = null
    var callback: StripCallback? = null
    var recycleViewCallback: RecycleViewCallback? = null

    init {
        val v = inflate(context, R.layout.top_strip_view, this)
        bindViews(v)
    }

    private fun bindViews(view: View) {
        val editBtn = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.editBtn)
            ?: missingView(view, R.id.editBtn)
        val itemsRV = ViewBindings.findChildViewById<RecyclerView>(view, R.id.itemsRV)
            ?: missingView(view, R.id.itemsRV)
        val itemsRVContainer = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.itemsRVContainer)
            ?: missingView(view, R.id.itemsRVContainer)
        binding = TopStripBinding(view, editBtn, itemsRV, itemsRVContainer)
        // The edit button reacts through a DelayedTouchListener wrapping TouchStartAction for this
        // view.
        val touchListenerStart = DelayedTouchListener(TouchStartAction(this))
        touchListener = DelayedTouchListener(TouchEndAction(this))
        binding.editBtn.setOnTouchListener(touchListenerStart)
    }

    // fails with the resource name of a required child view that is missing from the layout
    private fun missingView(view: View, id: Int): Nothing {
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    fun setRecycleView(maxStripItems: Int) {

        // add a divider between items
        val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        // If the drawable lookup returns null, the !! throws and the catch swallows it, so the
        // decoration is still added with the drawable it already has.
        try {
            dividerItemDecoration.setDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.top_strip_items_divider
                )!!
            )
        } catch (e: Exception) {

        }
        binding.itemsRV.addItemDecoration(dividerItemDecoration)

        // set the adapter
        listAdapter = StripItemsAdapter(::onItemClick)
        with(binding.itemsRV) {

            adapter = listAdapter

            // set the layout manager
            layoutManager = LockedGridLayoutManager(context, maxStripItems)
        }
    }


    /**
     * An AddStripItem always calls enterEditMode, which ignores the call if editing is already on.
     * Device taps during edit mode are dropped. If the row has no bound holder of the expected
     * type, for example while it is off screen, callback is not told.
     */
    private fun onItemClick(clickedItem: StripItem, clickedItemPosition: Int) {
        if (clickedItem is AddStripItem) {
            enterEditMode()

        } else if (!inEditMode) {
            if (clickedItem is DeviceStripItem) {
                val vh =
                    binding.itemsRV.findViewHolderForAdapterPosition(clickedItemPosition)
                if(vh is StripItemsListAdapter.ViewHolder) {
                    vh.viewBinding.root.animatePress(action = ShowItemAction(1, vh))
                    callback?.onDeviceItemClicked(this, clickedItem)
                }
            }
        }
    }


    fun enterEditMode() {
        // Entering twice or with no slots (maxStripItems 0) is ignored.
        if (!inEditMode && maxStripItems != 0) {
            preEditDataSource = listAdapter.mDataSource
            binding.editBtn.fadeOut()
            inEditMode = true
            callback?.onEditModeEntered()

            // set the wiggle animation on all the views
            // note that we're using the maximum items and not the current items
            for (i in 0 until maxStripItems) {
                startWiggle(i)
            }

            // Once the animation ends, the final colour is set directly so the container stays on
            // the edit colour.
            binding.itemsRVContainer.animateBackgroundColor(R.color.colorF5F5Fa3B3B46) {
                binding.itemsRVContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.colorF5F5Fa3B3B46))
            }

            // Rebinds every row after inEditMode has changed.
            listAdapter.notifyDataSetChanged()
        }
    }


    fun exitEditMode(saveDevices: Boolean) {
        // A second exit, or one that happens while not editing, returns before touching views or
        // saving.
        if (!inEditMode) return
        binding.editBtn.fadeIn()
        inEditMode = false

        // remove the wiggle animation from all the other views
        // note that we're using the maximum items and not the current items
        for (i in 0 until maxStripItems) {
            stopWiggle(i)
        }

        // Saving reads the adapter's current list, so replaceItem changes made during edit mode
        // are included.
        if (saveDevices) saveStripItems()
        // Jumps to the edit colour first so the fade back to the top bar colour starts from a
        // known colour.
        binding.itemsRVContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.colorF5F5Fa3B3B46))
        binding.itemsRVContainer.animateBackgroundColor(R.color.colorTopBarBackground, null)
    }


    /**
     * The position must be inside the data source, or the indexed set throws. Only that one row is
     * rebound.
     */
    fun replaceItem(clickedItemPosition: Int) {
        stopWiggle(clickedItemPosition)
        listAdapter.mDataSource[clickedItemPosition] = AddStripItem()
        listAdapter.notifyItemChanged(clickedItemPosition)
    }

    /**
     * Satisfies StripListener by exposing the adapter.
     */
    override fun getAdapter(): StripItemsAdapter {
        return listAdapter
    }

    /**
     * Satisfies StripListener by exposing the list view.
     */
    override fun getRecycleView(): RecyclerView {
        return binding.itemsRV
    }

    private fun saveStripItems() {
        // With no callback or a null remote id, nothing is saved.
        val remoteId = callback?.currentRemoteId() ?: return
        val currentDataRecords: HashMap<Int, DeviceStripItem> = HashMap()
        var index = 0
        // index counts every item, so keys stay full-list positions; for [device A, add, device B]
        // the result is {"0": A's id, "2": B's id}.
        for (item in listAdapter.mDataSource) {
            if (item is DeviceStripItem) {
                currentDataRecords[index] = item
            }
            index++
        }

        val recordsToSave: HashMap<String, Any> = HashMap()
        for ((k, v) in currentDataRecords)
            recordsToSave[k.toString()] = v.deviceId

        App.prefs().saveTopStripItems(recordsToSave, remoteId)
    }

    private fun startWiggle(pos: Int) {
        val vh = binding.itemsRV.findViewHolderForAdapterPosition(pos) as StripItemsListAdapter.ViewHolder
        val bindingItem = vh.viewBinding
        // Rows whose binding is an ItemsBindingMarker get no wiggle.
        if(bindingItem is ItemsBindingMarker) return
        val v = bindingItem.root as ViewGroup
        // The root is tagged with its position before the post runs.
        v.tag = pos
        // A child tagged 55 means the post already happened, so repeated calls post nothing more.
        if (v.findViewWithTag<View?>(55) == null) {
            v.post(PostLayoutAction(v, this))
        }
    }

    private fun stopWiggle(pos: Int) {
        // Same cast as startWiggle; the position must have a bound holder.
        val vh = binding.itemsRV.findViewHolderForAdapterPosition(pos) as StripItemsListAdapter.ViewHolder
        val bindingItem = vh.viewBinding
        if(bindingItem is ItemsBindingMarker) return
        val v = bindingItem.root as ViewGroup
        // the view tagged 55 is faded out and then removed from the item
        val iv = v.findViewWithTag<View>(55)
        if (iv != null) {
            iv.fadeOut(onEnd = RemoveItemAction(v, iv))
        }
        // The animation is cleared at once, while the tagged child's fade-out is still running.
        vh.viewBinding.root.clearAnimation()
    }

    companion object {
        private const val DEFAULT_POSITION = 0
    }
}
