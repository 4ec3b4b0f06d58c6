/*
 * Helpers for the top strip of device items. The touch actions put a TopStripView into and out of
 * edit mode. In edit mode, PostLayoutAction makes an item root wiggle and adds a remove badge
 * whose tap passes the root's Int tag to replaceItem. StripItemsAdapter shows mDataSource: device
 * items with their id, anything else through the add-item binding. Taps are reported with the
 * holder's current position.
 */
package strip

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.topstrip.top.TopStripView
import stripitems.AddItemBinding
import stripitems.DeviceItemBinding
import stripitems.DeviceStripItem
import stripitems.StripItem
import stripitems.StripItemsListAdapter

interface StripListener {
    fun getAdapter(): StripItemsAdapter
    fun getRecycleView(): RecyclerView
}

/** the remote screen under the strip */
interface StripCallback {
    fun onDeviceItemClicked(strip: TopStripView, item: DeviceStripItem)
    fun onEditModeEntered()
    /** the remote whose strip is saved; null saves nothing */
    fun currentRemoteId(): String?
}

interface RecycleViewCallback

class TouchStartAction(private val strip: TopStripView) : (View) -> Unit {
    override fun invoke(view: View) = strip.enterEditMode()
}

class TouchEndAction(private val strip: TopStripView) : (View) -> Unit {
    override fun invoke(view: View) = strip.exitEditMode(true)
}

/** once an item is laid out in edit mode: it wiggles and gets a remove badge (tag 55) */
class PostLayoutAction(private val itemRoot: ViewGroup, private val strip: TopStripView) : Runnable {
    override fun run() {
        // Rotates between -3 and 3 degrees about the item's centre, reversing every 120 ms, until
        // the animation is cleared.
        itemRoot.startAnimation(RotateAnimation(-3f, 3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 120
            repeatCount = Animation.INFINITE
            repeatMode = Animation.REVERSE
        })
        val badge = TextView(itemRoot.context).apply {
            // Tag 55 sets the badge apart from the item's other children.
            tag = 55
            text = "✕"
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(ContextCompat.getColor(itemRoot.context, R.color.red))
            // The item root's tag must hold an Int when the badge is tapped, or the cast throws.
            setOnClickListener { strip.replaceItem(itemRoot.tag as Int) }
        }
        // 20 dp in pixels; for example, density 2.75 gives 55.
        val size = (20 * itemRoot.resources.displayMetrics.density).toInt()
        // Top-end gravity puts the badge in the item's upper corner.
        itemRoot.addView(badge, FrameLayout.LayoutParams(size, size, Gravity.TOP or Gravity.END))
    }
}

/**
 * Removes the child from the given parent when invoked.
 */
class RemoveItemAction(private val parent: ViewGroup, private val child: View) : () -> Unit {
    override fun invoke() = parent.removeView(child)
}

/** the strip's items; a tap gives the item and its position */
class StripItemsAdapter(private val onClick: (StripItem, Int) -> Unit) : StripItemsListAdapter() {

    /**
     * Read on every bind and count, so callers must notify the adapter after changing it.
     */
    var mDataSource = ArrayList<StripItem>()

    /**
     * Type 1 is a device item and 0 is anything else. onCreateViewHolder uses the same numbers to
     * choose the binding.
     */
    override fun getItemViewType(position: Int) = if (mDataSource[position] is DeviceStripItem) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(if (viewType == 1) DeviceItemBinding.inflate(parent) else AddItemBinding.inflate(parent))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mDataSource[position]
        (holder.viewBinding as? DeviceItemBinding)?.nameTV?.text = (item as? DeviceStripItem)?.deviceId
        // adapterPosition is read at tap time, not bind time, so a moved item reports where it is
        // now. During a pending layout it is NO_POSITION (-1).
        holder.viewBinding.root.setOnClickListener { onClick(item, holder.adapterPosition) }
    }

    override fun getItemCount() = mDataSource.size
}
