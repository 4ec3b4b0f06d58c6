package instructions

/** the lines of an instructions screen; [bracketed] parts show bold */
class InstructionalBundle(val lines: Array<String>) : java.io.Serializable
