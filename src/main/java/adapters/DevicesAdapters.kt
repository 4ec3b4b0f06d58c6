/*
 * Two RecyclerView adapters share one row holder that inflates item_device and shows a name above
 * an address. The available-devices adapter fills its rows from a list that its owner edits
 * directly, and it hands a tapped Device to the callback. The saved-devices adapter does the same
 * for SavedDevice and also forwards long presses. Neither adapter notifies itself, so whoever
 * changes list or editMode must call a notify method to redraw.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.bravovik.remoteforhomecast.R
import devices.Device
import devices.SavedDevice
import discovery.AvailableDevicesCallback
import discovery.MyDeviceLongPressListener
import discovery.MyDevicePressListener

class DeviceViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_device, parent, false)) {
    val nameTV: TextView = itemView.findViewById(R.id.nameTV)
    val addressTV: TextView = itemView.findViewById(R.id.addressTV)
}

/** the TVs found by the running search */
class AvailableDevicesAdapter(private val callback: AvailableDevicesCallback) : RecyclerView.Adapter<DeviceViewHolder>() {
    /**
     * Callers add found devices straight into this public list and then notify the adapter;
     * getItemCount reads its size.
     */
    val list = ArrayList<Device>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = DeviceViewHolder(parent)

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        val device = list[position]
        holder.nameTV.text = device.name
        holder.addressTV.text = device.address
        // The listener is set again on every bind, so a recycled row always reports the device now
        // at its position.
        holder.itemView.setOnClickListener { callback(device) }
    }

    override fun getItemCount() = list.size
}

/** the TVs connected to before; in edit mode a tap removes one */
class MyDevicesAdapter(private val press: MyDevicePressListener, private val longPress: MyDeviceLongPressListener) :
    RecyclerView.Adapter<DeviceViewHolder>() {
    var list = ArrayList<SavedDevice>()
    /**
     * This is read only while binding, so toggling it swaps the address line for the tap-to-remove
     * hint only on rows bound afterwards.
     */
    var editMode = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = DeviceViewHolder(parent)

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        val device = list[position]
        holder.nameTV.text = device.name
        holder.addressTV.text = if (editMode) holder.itemView.context.getString(R.string.tap_to_remove) else device.address
        holder.itemView.setOnClickListener { press(device) }
        // Returning true consumes the long press, so the click listener does not also fire.
        holder.itemView.setOnLongClickListener { longPress(device); true }
    }

    override fun getItemCount() = list.size

    /** separates the rows with dividers */
    fun attachTo(rv: RecyclerView) {
        rv.addItemDecoration(DividerItemDecoration(rv.context, DividerItemDecoration.VERTICAL))
    }
}
