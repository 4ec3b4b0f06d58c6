package session

import instructions.InstructionalBundle

/** the progress of one attempt to connect to a TV */
sealed class ConnectionState {
    object Idle : ConnectionState()
    class Progress(val statusText: String, val progress: Float?) : ConnectionState()
    object Reconnecting : ConnectionState()
    object Connected : ConnectionState()
    class Error(val statusText: String?, val reasonRes: Int?, val instructionalBundle: InstructionalBundle?) : ConnectionState()
    object Dismissed : ConnectionState()
}
