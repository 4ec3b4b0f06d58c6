package topbarhelpers

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.settings.SettingsActivity
import com.bravovik.remoteforhomecast.topbar.TopBarView
import databinding.TopBarBinding

interface TopBarContract {
    var binding: TopBarBinding
    val topBarView: TopBarView
    fun getBannerAdHeight(): Int
}

/** the remote screen under the top bar */
interface TopBarCallback {
    /** the floating list the bar fills */
    fun recycleView(): RecyclerView?
    fun adHeight(): Int
    fun onFeaturePicked(feature: Feature)
    fun onCapabilityPicked(capability: Capability)
}

fun interface DoneListener {
    fun onDone()
}

/** one row of the floating list: 1 a capability, 2 a feature; [id] tells which */
class ItemModel(val type: Int, val title: String, val id: Int, val iconRes: Int?)

class FloatingItemBinding(override val root: View) : ViewBinding {
    val titleTV: TextView = root.findViewById(R.id.titleTV)
    val iconIV: ImageView = root.findViewById(R.id.iconIV)
}

object ViewBindingInflater {
    val inflater: (LayoutInflater, ViewGroup) -> FloatingItemBinding =
        { layoutInflater, parent -> FloatingItemBinding(layoutInflater.inflate(R.layout.item_floating, parent, false)) }
}

/**
 * The top bar's floating list, one at a time: picking a row closes it, and the next tap on the
 * bar builds a list again.
 */
class FloatingRVHandler {
    private var isPending = true
    var topBar: TopBarView? = null
        private set

    fun setTopBarView(topBar: TopBarView) {
        this.topBar = topBar
    }

    fun getIsPending() = isPending

    fun setIsPending(pending: Boolean) {
        isPending = pending
    }

    /** 0 when a list may be built; 1 while a list still shows */
    fun checkRecycleView(topBar: TopBarContract, @Suppress("UNUSED_PARAMETER") binding: TopBarBinding): Int =
        if (topBar.topBarView.callback?.recycleView()?.visibility == View.VISIBLE) 1 else 0

    fun close(rv: RecyclerView) {
        rv.visibility = View.GONE
        isPending = true
    }

    /** shows the built list */
    fun open(rv: RecyclerView, adapter: FeatureAdapter, listener: (ItemModel) -> Unit) {
        adapter.listener = listener
        rv.visibility = View.VISIBLE
    }

    companion object {
        fun rotateIcon(icon: View) {
            icon.animate().rotationBy(180f).setDuration(200).start()
        }
    }
}

class FloatingRVFeatureListener(val handler: FloatingRVHandler) : (ItemModel) -> Unit {
    override fun invoke(item: ItemModel) {
        val topBar = handler.topBar ?: return
        FloatingRVHandler.rotateIcon(topBar.binding.featuresExpandIV)
        topBar.callback?.onFeaturePicked(Feature.values().first { it.titleNameRes == item.id })
    }
}

class CapabilityListener(private val handler: FloatingRVHandler) : (ItemModel) -> Unit {
    override fun invoke(item: ItemModel) {
        handler.topBar?.callback?.onCapabilityPicked(Capability.values().first { it.label == item.id })
    }
}

/** after layout: shows the features list */
class FeatureSetupRunnable(
    private val rv: RecyclerView, @Suppress("UNUSED_PARAMETER") binding: TopBarBinding,
    private val adapter: FeatureAdapter, private val listener: FloatingRVFeatureListener
) : Runnable {
    override fun run() = listener.handler.open(rv, adapter, listener)
}

/** after layout: shows the capabilities list */
class CapabilitySetupRunnable(
    private val rv: RecyclerView, @Suppress("UNUSED_PARAMETER") binding: TopBarBinding,
    private val adapter: FeatureAdapter, private val handler: FloatingRVHandler, private val listener: CapabilityListener
) : Runnable {
    override fun run() = handler.open(rv, adapter, listener)
}

class TitleClickListener(private val topBar: TopBarView) : View.OnClickListener {
    override fun onClick(v: View) = topBar.setupRecycleView(2)
}

/** opens the settings from a remote screen (sender position 2) */
class SettingsTouchCallback(private val topBar: TopBarView) : (View) -> Unit {
    override fun invoke(view: View) {
        topBar.context.startActivity(Intent(topBar.context, SettingsActivity::class.java).putExtra("sender_tag", 2))
    }
}

class DoneTouchListener(private val topBar: TopBarView) : (View) -> Unit {
    override fun invoke(view: View) {
        topBar.doneListener?.onDone()
    }
}
