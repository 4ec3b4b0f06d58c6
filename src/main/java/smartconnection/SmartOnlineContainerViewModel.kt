/*
 * Maps a smart TV session onto what the screen shows. The observer turns each SessionState into a
 * ConnectionState in state, or into a call on the host's ContainerCallback. On Disconnected it
 * launches reconnect in viewModelScope. reconnect retries up to ATTEMPTS times, restarts the
 * session's reader on success and posts Error otherwise. reset cancels that job and returns to
 * Idle.
 */
package smartconnection

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.bravovik.remoteforhomecast.App
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.ads.interstitial.coordinator.events.EventInterAdCoordinator
import connection.ConnectionState
import connection.SessionState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import remotecontrol.ContainerCallback
import session.Session
import simpledialog.DialogModel

/** the smart remote screen, as its view model sees it */
interface SmartConnectionHost {
    fun getContainerCallback(): ContainerCallback
    fun getInterAdCoordinator(): EventInterAdCoordinator?
    fun getLifecycleOwner(): LifecycleOwner?
    fun getContext(): Context
}

/**
 * Turns the session's states into what the screen shows. When the link is lost it tries to reach
 * the TV again, showing the progress, and reports an error when it can't.
 */
class SmartOnlineContainerViewModel(private val host: SmartConnectionHost) : ViewModel() {

    /**
     * Starts at Idle. The observer and reconnect write value directly, which works because
     * LiveData observers and viewModelScope both run on the main thread.
     */
    val state = MutableLiveData<ConnectionState>(ConnectionState.Idle)
    var sessionState: SessionState = SessionState.Disconnected
    var job: Job? = null

    val observer = Observer<SessionState> { newState ->
        sessionState = newState
        when (newState) {
            // Acts only when App.smartSession is set. A lost link with no session leaves state
            // unchanged.
            SessionState.Disconnected -> session()?.let { session ->
                state.value = ConnectionState.DeviceFound(session.device)
                // job keeps the running attempt so that reset can cancel it.
                job = viewModelScope.launch { reconnect(session) }
            }
            SessionState.InputRequested -> state.value = ConnectionState.InputRequired
            is SessionState.ModeRequested -> state.value = ConnectionState.Timer(newState.kind)
            is SessionState.Instructions -> state.value =
                if (newState.failure) ConnectionState.InstructionsFailure(newState.bundle)
                else ConnectionState.InstructionsRequired(newState.bundle)
            // Reset leaves state alone, and the screen handles it through its callback.
            SessionState.Reset -> host.getContainerCallback().resetState()
            // Finished carries a ready dialog with the end message and picture, built with the
            // host's context on each Ended.
            SessionState.Ended -> state.value = ConnectionState.Finished(DialogModel(host.getContext()).apply {
                binding.message.setText(R.string.session_ended)
                binding.illustration.setImageResource(R.drawable.illu_disconnect)
            })
            SessionState.Connected -> {}
        }
    }

    private suspend fun reconnect(session: Session) {
        val context = host.getContext()
        // The port is the stored setting, or else the device_port resource. toInt throws if the
        // stored text isn't a number.
        val port = App.prefs().getSetting("device_port", R.string.device_port).toInt()
        for (attempt in 1..ATTEMPTS) {
            // Progress is the share of attempts begun: with ATTEMPTS 3 it shows 33, 66, then 100.
            state.value = ConnectionState.Updating(attempt * 100 / ATTEMPTS, context.getString(R.string.reconnecting))
            // The blocking socket work runs on IO, and the result is read back on the main thread.
            if (withContext(Dispatchers.IO) { session.reconnect(port) }) {
                // restart true starts a fresh reader on the new socket. With Disconnected again as
                // its lost state, a later drop comes back through the observer's Disconnected
                // branch.
                session.start(SessionState.Disconnected, true)
                state.value = ConnectionState.Updating(100, context.getString(R.string.reconnected))
                return
            }
            // Waits one second after each failed attempt, the last one included. delay is also
            // where a cancel from reset stops the loop.
            delay(1000)
        }
        state.value = ConnectionState.Error(context.getString(R.string.connection_lost))
    }

    /** back to a clean screen */
    fun reset() {
        // Cancelling ends a running reconnect at its next suspension point, so it can't overwrite
        // Idle afterwards.
        job?.cancel()
        state.value = ConnectionState.Idle
    }

    companion object {
        const val ATTEMPTS = 3

        /**
         * Reads the app-wide session on every call, so a session replaced in App is picked up.
         */
        fun session(): Session? = App.smartSession
    }
}

/**
 * Lets ViewModelProvider build the view model with its host. The cast assumes the only class
 * requested is SmartOnlineContainerViewModel.
 */
class SmartOnlineContainerViewModelFactory(private val host: SmartConnectionHost) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SmartOnlineContainerViewModel(host) as T
}
