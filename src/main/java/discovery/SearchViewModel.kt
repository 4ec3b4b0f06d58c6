/*
 * searchDevices sends one UDP query and collects replies for SEARCH_MILLIS, publishing devices,
 * errors and state through LiveData that the search screen observes. stopSearch cancels the job
 * held in searchJob, so the search must run in that job for cancellation to reach it.
 * searchDevices only ever posts IDLE, so SEARCHING has to be set by the caller before it starts.
 */
package discovery

import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bravovik.remoteforhomecast.App
import com.bravovik.remoteforhomecast.R
import devices.Device
import host.SearchHost
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

enum class SearchState { IDLE, SEARCHING }

/**
 * Finds TVs: a UDP query "DISCOVER" goes to the "discovery_host" and "discovery_port" settings,
 * and each TV answers "TV <name>" from its own address.
 */
class SearchViewModel : ViewModel() {

    class Helper {
        /** true while the search screen lives */
        var state = false
    }

    val state = MutableLiveData(SearchState.IDLE)
    val devices = MutableLiveData<List<Device>>()
    val errors = MutableLiveData(0)
    val helper = Helper()
    var searchJob: Job? = null

    suspend fun searchDevices(host: SearchHost) {
        val found = ArrayList<Device>()
        try {
            DatagramSocket().use { socket ->
                socket.broadcast = true
                // receive blocks at most 250 ms, so the loop rechecks cancellation and the
                // deadline about four times a second; a timeout just loops again.
                socket.soTimeout = 250
                val prefs = App.prefs()
                val address = InetAddress.getByName(prefs.getSetting("discovery_host", R.string.discovery_host))
                val port = prefs.getSetting("discovery_port", R.string.discovery_port).toInt()
                val query = "DISCOVER".toByteArray()
                socket.send(DatagramPacket(query, query.size, address, port))
                // elapsedRealtime is monotonic, so changes to the wall clock cannot stretch or cut
                // the 3000 ms window.
                val end = SystemClock.elapsedRealtime() + SEARCH_MILLIS
                val buffer = ByteArray(512)
                while (coroutineContext.isActive && SystemClock.elapsedRealtime() < end) {
                    val packet = DatagramPacket(buffer, buffer.size)
                    try {
                        socket.receive(packet)
                    } catch (e: SocketTimeoutException) {
                        continue
                    }
                    val answer = String(packet.data, 0, packet.length)
                    if (answer.startsWith("TV ")) {
                        // "TV Living Room" yields the name "Living Room" and the sender's IP;
                        // other replies are skipped, and a TV that answers twice is added twice.
                        found.add(Device(answer.substring(3), packet.address.hostAddress!!))
                        // A copy is posted because found keeps growing on this thread while
                        // observers read the value.
                        devices.postValue(ArrayList(found))
                    }
                }
            }
            // Posts the final list even when it is empty, so observers learn that nothing was
            // found.
            devices.postValue(found)
        } catch (e: IOException) {
            // A failed host lookup, send or receive posts error 1 and tells the host the network
            // is gone.
            errors.postValue(1)
            withContext(Dispatchers.Main) { host.onNetworkDisconnected() }
        }
        // Reached both after a normal end and after an IOException.
        state.postValue(SearchState.IDLE)
        withContext(Dispatchers.Main) { host.onConnectionIdle() }
    }

    fun stopSearch() {
        searchJob?.cancel()
        // Sets IDLE synchronously so observers react at once; setValue requires the main thread.
        if (state.value != SearchState.IDLE) state.value = SearchState.IDLE
    }

    companion object {
        const val SEARCH_MILLIS = 3000L
    }
}
