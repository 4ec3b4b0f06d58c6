package keys

/** how a key goes out: the built-in IR emitter, or audio to the emitter in the headset jack */
enum class SendKeyType { IR, AUDIO }
