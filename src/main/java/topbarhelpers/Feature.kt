package topbarhelpers

import com.bravovik.remoteforhomecast.R
import controlmode.ControlMode

/** the remote's panels, named as their titles read */
enum class Feature(val titleNameRes: Int, val mode: ControlMode) {
    Remote(R.string.feature_remote, ControlMode.PAD),
    Inputs(R.string.feature_inputs, ControlMode.INPUT),
    Timer(R.string.feature_timer, ControlMode.TIMER)
}
