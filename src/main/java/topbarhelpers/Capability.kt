package topbarhelpers

import com.bravovik.remoteforhomecast.R

/** the actions of the top bar's action button, in the order of their icons */
enum class Capability(val titleRes: Int, val label: Int) {
    KEYBOARD(R.string.capability_keyboard, 1),
    INPUT(R.string.capability_input, 2),
    POWER(R.string.capability_power, 3),
    TIMER(R.string.capability_timer, 4)
}
