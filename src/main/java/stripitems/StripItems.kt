package stripitems

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.bravovik.remoteforhomecast.R
import databinding.ItemsBindingMarker

abstract class StripItem

/** an empty slot; a tap starts the edit mode */
class AddStripItem : StripItem()

/** a saved TV, by its name in the device storage */
class DeviceStripItem(val deviceId: String) : StripItem()

abstract class StripItemsListAdapter : RecyclerView.Adapter<StripItemsListAdapter.ViewHolder>() {
    class ViewHolder(val viewBinding: ViewBinding) : RecyclerView.ViewHolder(viewBinding.root)
}

class DeviceItemBinding(override val root: View) : ViewBinding {
    val nameTV: TextView = root.findViewById(R.id.nameTV)

    companion object {
        fun inflate(parent: ViewGroup) = DeviceItemBinding(LayoutInflater.from(parent.context).inflate(R.layout.item_strip_device, parent, false))
    }
}

/** add slots are not wiggled */
class AddItemBinding(override val root: View) : ViewBinding, ItemsBindingMarker {
    companion object {
        fun inflate(parent: ViewGroup) = AddItemBinding(LayoutInflater.from(parent.context).inflate(R.layout.item_strip_add, parent, false))
    }
}
