package session

import androidx.lifecycle.MutableLiveData
import connection.ModeRequest
import connection.SessionState
import devices.Device
import instructions.InstructionalBundle
import java.io.IOException
import java.io.PrintWriter
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The link to a smart TV: one line of text per message. The app sends keys and typed text; the TV
 * asks for text (INPUT), a control mode (MODE INPUT|KEYBOARD|TIMER), instructions
 * (INSTRUCTIONS or FAILURE, lines split by '|'), a reset (RESET) or ends the session (END).
 */
class Session(val device: Device, private var socket: Socket) {

    val liveData = MutableLiveData<SessionState>()
    private var writer = PrintWriter(socket.getOutputStream(), true)
    private val sender = Executors.newSingleThreadExecutor()
    private var reader: Thread? = null
    @Volatile
    private var disconnected = false

    /**
     * Reads the TV's requests into [liveData] until the link ends, then posts [lostState]. A
     * reader already running is kept unless [restart].
     */
    fun start(lostState: SessionState, restart: Boolean) {
        if (reader?.isAlive == true && !restart) return
        reader = Thread {
            try {
                socket.getInputStream().bufferedReader().forEachLine { line -> request(line)?.let { liveData.postValue(it) } }
            } catch (e: IOException) {
                println("session: $e")
            }
            if (!disconnected) liveData.postValue(lostState)
        }.apply { isDaemon = true; start() }
    }

    private fun request(line: String): SessionState? {
        val (kind, rest) = (line.split(' ', limit = 2) + "").let { it[0] to it[1] }
        val bundle = InstructionalBundle(rest.split('|').toTypedArray())
        return when (kind) {
            "INPUT" -> SessionState.InputRequested
            "MODE" -> SessionState.ModeRequested(ModeRequest.valueOf(rest))
            "INSTRUCTIONS" -> SessionState.Instructions(bundle, false)
            "FAILURE" -> SessionState.Instructions(bundle, true)
            "RESET" -> SessionState.Reset
            "END" -> SessionState.Ended
            else -> null
        }
    }

    /** a new link to the same TV, said hello to on [port]; false when the TV can't be reached */
    fun reconnect(port: Int): Boolean = try {
        val newSocket = Socket()
        newSocket.connect(InetSocketAddress(device.address, port), 5000)
        newSocket.getOutputStream().write("HELLO\n".toByteArray())
        socket = newSocket
        writer = PrintWriter(newSocket.getOutputStream(), true)
        true
    } catch (e: IOException) {
        false
    }

    fun send(line: String) {
        sender.execute { writer.println(line) }
    }

    suspend fun disconnect() = withContext(Dispatchers.IO) {
        disconnected = true
        writer.println("BYE")
        socket.close()
    }
}
