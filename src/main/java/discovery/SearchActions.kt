package discovery

import android.annotation.SuppressLint
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import bundles.ManualConnectionBundle
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.connect.ConnectionActivity
import com.bravovik.remoteforhomecast.instructionsnew.InstructionsActivityNew
import com.bravovik.remoteforhomecast.manualconnection.ManualConnectionActivity
import com.bravovik.remoteforhomecast.search.SearchActivityNew
import com.bravovik.remoteforhomecast.settings.SettingsActivity
import com.bumptech.glide.Glide
import devices.Device
import devices.SavedDevice
import extensions.fadeIn
import instructions.InstructionalBundle

/** the first touch on refresh starts a search */
class RefreshTouchListener(private val host: SearchActivityNew) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean = host.touchListener.onTouch(v, event)
}

/** after the refresh control faded out: shows it as refresh (at rest) or as cancel (searching) */
class RefreshAnimationEnd(private val host: SearchActivityNew, private val isReset: Boolean) : () -> Unit {
    override fun invoke() {
        val binding = host.binding
        if (isReset) {
            Glide.with(host).load(R.drawable.ic_refresh).into(binding.refreshIV)
            binding.refreshTV.setText(R.string.search_refresh)
            binding.refreshTV.alpha = 1f
            binding.refreshContainer.setOnTouchListener(host.touchListener)
        } else {
            binding.refreshTV.setText(R.string.search_cancel)
            host.setCancelEnabled(true)
        }
        binding.refreshIV.fadeIn()
        binding.refreshTV.fadeIn()
    }
}

/** opens the settings from the search screen (sender position 1) */
class SettingsTouchAction(private val host: SearchActivityNew) : (View) -> Unit {
    override fun invoke(view: View) {
        host.startActivity(Intent(host, SettingsActivity::class.java).putExtra("sender_tag", 1))
    }
}

/** "Edit" turns the remove mode of "my devices" on and off */
class ClickListener(private val host: SearchActivityNew) : View.OnClickListener {
    override fun onClick(v: View) {
        val adapter = host.myDevicesListAdapter
        adapter.editMode = !adapter.editMode
        adapter.notifyDataSetChanged()
        host.binding.editTV.setText(if (adapter.editMode) R.string.done else R.string.edit)
    }
}

/** hooks up the help button and the manual entry once the search screen is created */
class SearchScreenCallback(@Suppress("UNUSED_PARAMETER") index: Int, private val host: SearchActivityNew) : LifecycleEventObserver {
    init {
        host.lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event != Lifecycle.Event.ON_CREATE) return
        host.binding.helpBtn.setOnClickListener {
            host.startActivity(Intent(host, InstructionsActivityNew::class.java)
                .putExtra("instructional_bundle", InstructionalBundle(host.resources.getStringArray(R.array.instructions_search)))
                .putExtra("previous_activity", InstructionsActivityNew.RefererEvent.FROM_SEARCH))
        }
        host.binding.manualDeviceView.root.setOnClickListener {
            host.startActivity(Intent(host, ManualConnectionActivity::class.java)
                .putExtra("manual_connection_bundle", ManualConnectionBundle()))
        }
    }
}

private fun SearchActivityNew.openConnection(device: Device) {
    stopSearch()
    startActivity(Intent(this, ConnectionActivity::class.java).putExtra("device", device))
}

/** a found TV was tapped */
class AvailableDevicesCallback(private val host: SearchActivityNew) : (Device) -> Unit {
    override fun invoke(device: Device) = host.openConnection(device)
}

/** a saved TV was tapped: connects, or in edit mode removes it */
class MyDevicePressListener(private val host: SearchActivityNew) : (SavedDevice) -> Unit {
    override fun invoke(device: SavedDevice) {
        val adapter = host.myDevicesListAdapter
        if (!adapter.editMode) return host.openConnection(Device(device.name, device.address))
        DeviceStorage.remove(device.name)
        adapter.list.remove(device)
        adapter.notifyDataSetChanged()
    }
}

/** a long press on a saved TV starts the edit mode */
class MyDeviceLongPressListener(private val host: SearchActivityNew) : (SavedDevice) -> Unit {
    override fun invoke(device: SavedDevice) {
        if (!host.myDevicesListAdapter.editMode) host.binding.editTV.performClick()
    }
}
