package controlmode

/** the panels of the remote: the key pad, the inputs, the keyboard and the sleep timer */
enum class ControlMode { PAD, INPUT, KEYBOARD, TIMER }
