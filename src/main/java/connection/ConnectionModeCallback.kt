package connection

import states.LearnMoreState

/** told when the user picks another connection mode */
interface ConnectionModeCallback {
    fun onSessionStateChanged(newState: LearnMoreState)
}
