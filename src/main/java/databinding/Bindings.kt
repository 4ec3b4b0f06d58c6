/*
 * Two view bindings that find their children by id in the constructor, for the connection screen
 * and the top bar, plus one whose views are passed in for the settings list.
 * ActivityConnectionBinding is created through inflate, and TopBarBinding through bind on an
 * existing view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.viewsused.AppToolbarView
import com.mikhaellopez.circularprogressbar.CircularProgressBar

/**
 * Every lookup runs at construction, and the cast in inflate requires activity_connection's top
 * element to be a ConstraintLayout.
 */
class ActivityConnectionBinding(override val root: ConstraintLayout) : ViewBinding {
    val statusTV: TextView = root.findViewById(R.id.statusTV)
    val progressRing: CircularProgressBar = root.findViewById(R.id.progressRing)
    val connectingToTV: TextView = root.findViewById(R.id.connectingToTV)
    val deviceNameTV: TextView = root.findViewById(R.id.deviceNameTV)
    val deviceAddressTV: TextView = root.findViewById(R.id.deviceAddressTV)
    /**
     * A ViewFlipper displays one child at a time, so only one of its status children is visible at
     * once.
     */
    val statusFlipper: ViewFlipper = root.findViewById(R.id.statusFlipper)
    val goBackBtn: View = root.findViewById(R.id.goBackBtn)
    val tryAgainBtn: View = root.findViewById(R.id.tryAgainBtn)
    val ringContainer: View = root.findViewById(R.id.ringContainer)
    val iv: ImageView = root.findViewById(R.id.iv)
    val cancelContainer: View = root.findViewById(R.id.cancelContainer)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityConnectionBinding(inflater.inflate(R.layout.activity_connection, null, false) as ConstraintLayout)
    }
}

class SettingsBinding(override val root: ConstraintLayout, val rv: RecyclerView, val toolbar: AppToolbarView) : ViewBinding

class TopBarBinding(override val root: View) : ViewBinding {
    val backBtn: View = root.findViewById(R.id.backBtn)
    val titleContainer: View = root.findViewById(R.id.titleContainer)
    val titleTV: TextView = root.findViewById(R.id.titleTV)
    val featuresExpandIV: ImageView = root.findViewById(R.id.featuresExpandIV)
    val actionsContainer: View = root.findViewById(R.id.actionsContainer)
    val actionsContainerIV: ImageView = root.findViewById(R.id.actionsContainerIV)
    val settingsContainer: View = root.findViewById(R.id.settingsContainer)
    val settingsContainerIV: ImageView = root.findViewById(R.id.settingsContainerIV)
    val doneContainer: View = root.findViewById(R.id.doneContainer)

    companion object {
        // bind does no inflating, and the given view should already contain each looked-up id,
        // since every field is declared non-null.
        fun bind(view: View) = TopBarBinding(view)
    }
}
