package ipinput

import devices.Device

/** a TV typed in by its IP address */
class DeviceAddress(ip: String) : Device(ip, ip)
