/*
 * Two sealed hierarchies describe a smart-TV connection. ConnectionState is what the remote screen
 * shows, and SessionState is what happens on the link or what the TV requests. ModeRequest names
 * the panel that a timer or mode request asks for, and both Timer and ModeRequested carry it.
 */
package connection

import devices.Device
import dialogs.DialogShower
import instructions.InstructionalBundle

/** what the smart remote screen shows for the session's events */
sealed class ConnectionState {
    object Idle : ConnectionState()
    class DeviceFound(val device: Device) : ConnectionState()
    object InputRequired : ConnectionState()
    class Updating(val progress: Int, val text: String) : ConnectionState()
    class Timer(val kind: ModeRequest) : ConnectionState()
    /**
     * The error is untyped, so it can hold whatever the producer passes.
     */
    class Error(val error: Any) : ConnectionState()
    class InstructionsFailure(val bundle: InstructionalBundle) : ConnectionState()
    class InstructionsRequired(val bundle: InstructionalBundle) : ConnectionState()
    class Finished(val dialog: DialogShower<*>) : ConnectionState()
}

enum class ModeRequest { INPUT, KEYBOARD, TIMER }

/** the link to the TV and the TV's requests */
sealed class SessionState {
    object Disconnected : SessionState()
    object Connected : SessionState()
    object Reset : SessionState()
    object InputRequested : SessionState()
    class ModeRequested(val kind: ModeRequest) : SessionState()
    class Instructions(val bundle: InstructionalBundle, val failure: Boolean) : SessionState()
    object Ended : SessionState()
}
