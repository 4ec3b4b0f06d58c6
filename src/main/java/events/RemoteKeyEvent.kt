package events

/** a key of the pad, named as in the IR codes */
class RemoteKeyEvent(val key: String)
