package topbarhelpers

import android.view.View
import com.bravovik.remoteforhomecast.topbar.TopBarView

/** opens the top bar's floating list of [type] */
class ClickListener(private val type: Int, private val topBar: TopBarView) : View.OnClickListener {
    override fun onClick(v: View) = topBar.setupRecycleView(type)
}
