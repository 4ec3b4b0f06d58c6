/*
 * Keeps saved TVs in one preferences string holding a JSON object keyed by device name, each value
 * storing address and adapterName. Every call re-reads and re-parses that string.
 */
package discovery

import com.bravovik.remoteforhomecast.App
import devices.SavedDevice
import org.json.JSONObject

/** the devices connected to before, by name */
object DeviceStorage {

    private fun all() = JSONObject(App.prefs().getString("saved_devices", null) ?: "{}")

    fun save(device: SavedDevice) {
        val record = JSONObject().put("address", device.address).put("adapterName", device.adapterName)
        // Saving a name that already exists replaces its earlier record.
        App.prefs().putString("saved_devices", all().put(device.name, record).toString())
    }

    fun remove(name: String) {
        App.prefs().putString("saved_devices", all().apply { remove(name) }.toString())
    }

    /**
     * Names come back in the JSON object's key order; the list returned is never null despite the
     * nullable return type.
     */
    fun getDeviceNames(): Iterable<String>? = all().keys().asSequence().toList()

    fun getDevice(name: String): SavedDevice? {
        val record = all().optJSONObject(name) ?: return null
        return SavedDevice(name, record.getString("address"), record.getString("adapterName"))
    }
}
