package devices

/** a TV on the network */
open class Device(val name: String, val address: String) : java.io.Serializable
