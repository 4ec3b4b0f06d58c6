/*
 * Backs a ViewPager2 of learn-more tabs. The adapter makes one LearnMorePageFragment per
 * LearnMoreState and stores the state in the fragment's arguments under "state". The fragment
 * reads it back to show that state's explanation.
 */
package learnmorehelpers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import states.LearnMoreState

/** one page per state, in the order given */
class TabPagerAdapter(private val states: List<LearnMoreState>, activity: FragmentActivity) : FragmentStateAdapter(activity) {

    override fun getItemCount() = states.size

    /**
     * The state travels in the arguments rather than a constructor so that a fragment the system
     * recreates still has it.
     */
    override fun createFragment(position: Int): Fragment =
        LearnMorePageFragment().apply { arguments = Bundle().apply { putSerializable("state", states[position]) } }
}

/** the explanation of one state */
class LearnMorePageFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The key must match the one written in createFragment, and the cast holds because an enum
        // is Serializable.
        val state = requireArguments().getSerializable("state") as LearnMoreState
        return TextView(requireContext()).apply {
            setText(state.explanationRes)
            textSize = 16f
            // The padding is in raw pixels, not dp.
            setPadding(48, 48, 48, 48)
        }
    }
}
