package states

import com.bravovik.remoteforhomecast.App
import com.bravovik.remoteforhomecast.R
import config.AppConfig

/** the ways to reach the TV: the built-in IR emitter, an IR emitter in the headset jack, Wi-Fi */
enum class LearnMoreState(val titleRes: Int, val explanationRes: Int, private val label: String) {
    IR(R.string.mode_ir, R.string.learn_more_ir, "Infrared"),
    INPUT(R.string.mode_input, R.string.learn_more_input, "IR input"),
    SMART(R.string.mode_smart, R.string.learn_more_smart, "Wi-Fi");

    /** no Context needed, so the layout preview can show it */
    fun displayName() = label
}

object LearnMoreStates {

    /** IR when the device has an emitter, else INPUT; then SMART when the app is smart */
    fun availableModes(): Collection<LearnMoreState> {
        val context = App.getInstance()
        val modes = arrayListOf(if (AppConfig.getBoolean(context, "HAS_IR")) LearnMoreState.IR else LearnMoreState.INPUT)
        if (AppConfig.getBoolean(context, "is_app_smart")) modes.add(LearnMoreState.SMART)
        return modes
    }

    /** the modes in the order of the learn-more tabs */
    fun getAll(): List<LearnMoreState> = availableModes().toList()

    /** the mode picked last */
    fun currentMode(): LearnMoreState? =
        App.prefs().getString("curr_session_state_name", null)?.let { LearnMoreState.valueOf(it) }
}
