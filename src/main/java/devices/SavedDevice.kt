/*
 * A remembered TV: its name, address and adapter name.
 */
package devices

class SavedDevice(val name: String, val address: String, val adapterName: String)
