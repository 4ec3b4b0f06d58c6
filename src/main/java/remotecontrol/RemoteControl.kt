package remotecontrol

/** what the smart session asks of the remote screen */
interface ContainerCallback {
    fun resetState()
    fun showTextInput(defaultText: String?)
    fun dismissCurrentDialog()
    fun saveInputAndDismiss()
}

/** a command for the smart TV, sent as one line */
sealed class RemoteCommand(val payload: String) {
    class TextInput(@Suppress("UNUSED_PARAMETER") newKey: String, fullString: String) : RemoteCommand(fullString)
    class Key(name: String) : RemoteCommand(name)
}
