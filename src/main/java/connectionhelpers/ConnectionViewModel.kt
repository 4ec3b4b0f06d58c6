/*
 * Runs a connection attempt on the IO dispatcher inside the view model's scope and reports it
 * through state with postValue, so observers receive it on the main thread. Each pass opens a
 * socket with 5-second connect and read timeouts, sends the greeting and reads one line. WELCOME
 * stores a new session in App.smartSession. Any other answer posts an error with the instructions
 * for enabling the remote. An IO error is retried after one second until retries reaches
 * MAX_RETRIES.
 */
package connectionhelpers

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.bravovik.remoteforhomecast.App
import com.bravovik.remoteforhomecast.R
import instructions.InstructionalBundle
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import session.ConnectionState
import session.Session

/**
 * Connects to [App.device] over TCP on the "device_port" setting: the app says HELLO and the TV
 * answers WELCOME, or REFUSED when its remote control is off.
 */
class ConnectionViewModel(private val host: HostContract) : ViewModel() {

    val state = MutableLiveData<ConnectionState>(ConnectionState.Idle)
    var retries = 0
    /**
     * Calling connect again cancels the previous attempt first, so only one loop runs at a time.
     */
    private var attempt: Job? = null

    fun connect() {
        // When no device is chosen nothing happens, and state keeps its current value.
        val device = App.device ?: return
        val context = host.getContext()!!.applicationContext
        val port = App.prefs().getSetting("device_port", R.string.device_port).toInt()
        attempt?.cancel()
        attempt = viewModelScope.launch(Dispatchers.IO) {
            while (true) {
                state.postValue(ConnectionState.Progress(context.getString(R.string.connecting), 30f))
                val socket = Socket()
                try {
                    socket.connect(InetSocketAddress(device.address, port), 5000)
                    socket.soTimeout = 5000
                    state.postValue(ConnectionState.Progress(context.getString(R.string.connecting), 60f))
                    socket.getOutputStream().write("HELLO\n".toByteArray())
                    val answer = socket.getInputStream().bufferedReader().readLine()
                    // The read timeout only guards the handshake; a value of 0 lets the session
                    // block on reads without a limit.
                    socket.soTimeout = 0
                    if (answer == "WELCOME") {
                        App.smartSession = Session(device, socket)
                        state.postValue(ConnectionState.Connected)
                    } else {
                        socket.close()
                        val lines = context.resources.getStringArray(R.array.instructions_enable_remote)
                        state.postValue(ConnectionState.Error(null, null, InstructionalBundle(lines)))
                    }
                    // Both answers end the loop; only an IOException leads to another pass.
                    return@launch
                } catch (e: IOException) {
                    socket.close()
                    // With MAX_RETRIES at 2 and retries starting at 0, three attempts are made.
                    // The first fails and retries becomes 1, the second fails and it becomes 2,
                    // and the third failure posts the error with the exception's message.
                    if (retries >= MAX_RETRIES) {
                        state.postValue(ConnectionState.Error(e.message, null, null))
                        return@launch
                    }
                    retries++
                    state.postValue(ConnectionState.Reconnecting)
                    delay(1000)
                }
            }
        }
    }

    companion object {
        const val MAX_RETRIES = 2
    }
}

class ConnectionViewModelFactory(private val host: HostContract) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ConnectionViewModel(host) as T
}
