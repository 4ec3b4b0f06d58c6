/*
 * Hand-written view bindings for the app's screens and reusable views, each exposing a root plus
 * typed child views. Bindings with an inflate or bind companion look up their children with
 * findViewById once, in the constructor, so later changes to the hierarchy are not picked up. The
 * others receive every view through the constructor and leave the lookup to whoever builds them.
 * The inflate helpers cast the inflated root, so each layout's top element must match the declared
 * root type or the cast throws. ItemsBindingMarker declares no members.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.addtomodulesssss.views.InstructionalLinearLayout
import com.bravovik.remoteforhomecast.addtomodulesssss.views.floatingrecycleview.FloatingRecycleView
import com.bravovik.remoteforhomecast.topbar.TopBarView
import com.bravovik.remoteforhomecast.topstrip.top.TopStripView
import com.bravovik.remoteforhomecast.viewsused.AppButtonView
import com.bravovik.remoteforhomecast.viewsused.AppToolbarView
import com.bravovik.remoteforhomecast.viewsused.IfYouNeedHelpView
import com.bravovik.remoteforhomecast.viewsused.SessionStateContainerView
import com.flyco.tablayout.SegmentTabLayout
import com.google.android.material.textview.MaterialTextView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

/** item bindings that the top strip neither wiggles nor badges */
interface ItemsBindingMarker

/**
 * Binding for activity_root; its three lookups run when the object is built, right after inflate.
 */
class ActivityRootBinding(override val root: ConstraintLayout) : ViewBinding {
    val appNameLabel: TextView = root.findViewById(R.id.appNameLabel)
    /**
     * Nullable because findViewById returns null when no view has that id, so callers must check
     * it before use.
     */
    val starIV: ImageView? = root.findViewById(R.id.starIV)
    val tvStatus: TextView = root.findViewById(R.id.tvStatus)

    companion object {
        // Inflated with no parent and attachToRoot false, so the returned view is the layout's own
        // root, which the cast requires to be a ConstraintLayout. The root's layout_ attributes go
        // unused because no parent generates layout params for it.
        fun inflate(inflater: LayoutInflater) = ActivityRootBinding(inflater.inflate(R.layout.activity_root, null, false) as ConstraintLayout)
    }
}

/**
 * Binding for activity_form: a toolbar, three text fields and an optional action button inside a
 * content container.
 */
class ActivityFormBinding(override val root: ConstraintLayout) : ViewBinding {
    val toolbar: AppToolbarView = root.findViewById(R.id.toolbar)
    val nameET: EditText = root.findViewById(R.id.nameET)
    val emailET: EditText = root.findViewById(R.id.emailET)
    val issueET: EditText = root.findViewById(R.id.issueET)
    /**
     * Typed as a plain nullable View, so callers get only View methods and must handle a missing
     * button.
     */
    val actionBtn: View? = root.findViewById(R.id.actionBtn)
    val contentContainer: View = root.findViewById(R.id.contentContainer)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityFormBinding(inflater.inflate(R.layout.activity_form, null, false) as ConstraintLayout)
    }
}

/**
 * Binding for activity_instructions_new; unlike the form, its action button is a non-null Button.
 */
class ActivityInstructionsNewBinding(override val root: ConstraintLayout) : ViewBinding {
    val ytPlayer: YouTubePlayerView = root.findViewById(R.id.ytPlayer)
    val topInstructionalLinearLayout: InstructionalLinearLayout = root.findViewById(R.id.topInstructionalLinearLayout)
    val actionBtn: Button = root.findViewById(R.id.actionBtn)
    val ifYouNeedHelpView: IfYouNeedHelpView = root.findViewById(R.id.ifYouNeedHelpView)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityInstructionsNewBinding(inflater.inflate(R.layout.activity_instructions_new, null, false) as ConstraintLayout)
    }
}

/**
 * Nothing here links the segment tabs to the pager; each is exposed on its own.
 */
class ActivityLearnMoreNewBinding(override val root: ConstraintLayout) : ViewBinding {
    val toolbar: AppToolbarView = root.findViewById(R.id.toolbar)
    val tabs: SegmentTabLayout = root.findViewById(R.id.tabs)
    val pager: ViewPager2 = root.findViewById(R.id.pager)
    val contentContainer: View = root.findViewById(R.id.contentContainer)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityLearnMoreNewBinding(inflater.inflate(R.layout.activity_learn_more_new, null, false) as ConstraintLayout)
    }
}

class ActivityManualConnectionBinding(override val root: ConstraintLayout) : ViewBinding {
    val ytPlayer: YouTubePlayerView = root.findViewById(R.id.ytPlayer)
    val ipET: EditText = root.findViewById(R.id.ipET)
    val connectBtn: Button = root.findViewById(R.id.connectBtn)

    companion object {
        // Unlike the other inflate helpers, this one passes the caller's parent and attach flag
        // straight to the inflater.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            ActivityManualConnectionBinding(inflater.inflate(R.layout.activity_manual_connection, parent, attach) as ConstraintLayout)
    }
}

/**
 * Binding for activity_online_container, holding the top bar, top strip, floating list, pad, input
 * row, timer row, keyboard button and a coordinator container.
 */
class ActivityOnlineContainerBinding(override val root: ConstraintLayout) : ViewBinding {
    val toolbar: TopBarView = root.findViewById(R.id.toolbar)
    val topStrip: TopStripView = root.findViewById(R.id.topStrip)
    val floatingRV: FloatingRecycleView = root.findViewById(R.id.floatingRV)
    val pad: ViewGroup = root.findViewById(R.id.pad)
    val inputRow: View = root.findViewById(R.id.inputRow)
    val timerRow: View = root.findViewById(R.id.timerRow)
    val keyboardBtn: View = root.findViewById(R.id.keyboardBtn)
    val snackbarContainer: CoordinatorLayout = root.findViewById(R.id.snackbarContainer)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityOnlineContainerBinding(inflater.inflate(R.layout.activity_online_container, null, false) as ConstraintLayout)
    }
}

/**
 * All views arrive through the constructor; the nullable ones may be passed as null, so every use
 * must check them.
 */
class ActivityRemoveAdsBinding(
    override val root: ConstraintLayout,
    val actionBtn: ConstraintLayout?,
    val actionBtnTV: AppCompatTextView?,
    val actionsContainer: ConstraintLayout,
    val contentContainerFlipper: ViewFlipper,
    val descriptionTV: AppCompatTextView,
    val illuIV: AppCompatImageView,
    val loadingContainer: LinearLayoutCompat,
    val statusTV: AppCompatTextView,
    val submitBtn: AppButtonView?,
    val toolbar: AppToolbarView?,
    val toolbarTitle: AppCompatTextView?
) : ViewBinding

/** the search screen's binding */
class ActivitySearchNewBinding(
    override val root: ConstraintLayout,
    val adsContainer: FrameLayout,
    val availableDevicesRV: RecyclerView,
    val contentContainer: ConstraintLayout,
    val editTV: AppCompatTextView,
    val helpBtn: AppCompatTextView,
    val loadingIndicator: ProgressBar,
    val manualDeviceContainerView: LinearLayoutCompat,
    val manualDeviceView: ManualDeviceViewBinding,
    val myDevicesRV: RecyclerView,
    val noDevicesFoundLabel: AppCompatTextView,
    val refreshContainer: LinearLayoutCompat,
    val refreshIV: AppCompatImageView,
    val refreshTV: AppCompatTextView,
    val scrollView: ScrollView,
    val sessionStateContainerView: SessionStateContainerView,
    val settingsContainer: LinearLayoutCompat,
    val toolbar: AppToolbarView,
    val topTitleTV: AppCompatTextView
) : ViewBinding

/**
 * Holds only the root; bind wraps the given view without any lookups, so it cannot fail on missing
 * ids.
 */
class ManualDeviceViewBinding(override val root: View) : ViewBinding {
    companion object {
        fun bind(view: View) = ManualDeviceViewBinding(view)
    }
}

/**
 * Constructor-only bindings like this one perform no lookups; the caller supplies each child view.
 */
class IfYouNeedHelpBinding(override val root: View, val ifYouNeedHelpText: MaterialTextView) : ViewBinding

class SessionStateBinding(
    override val root: View,
    val infraRedRB: AppCompatRadioButton,
    val learnMoreContainer: LinearLayoutCompat,
    val wifiConnectionRB: AppCompatRadioButton
) : ViewBinding

/**
 * The strip's edit button, item list and that list's container, all supplied by the caller.
 */
class TopStripBinding(
    override val root: View,
    val editBtn: AppCompatImageView,
    val itemsRV: RecyclerView,
    val itemsRVContainer: ConstraintLayout
) : ViewBinding
