/*
 * Drives the instructions and learn-more screens through Robolectric and checks what a user sees
 * and where each tap leads. Every instructions screen is built by the instructions helper with the
 * same two-line bundle and only the referer changes, so one referer value can be compared against
 * another for the same action button. Launched intents are read back with started() and the screen
 * is opened with open. Learn more is checked for its tab labels, the tab chosen by first_state,
 * and that tabs drive the pager.
 */
package remote

import android.content.Intent
import android.graphics.Color
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.bravovik.remoteforhomecast.App
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.addtomodulesssss.views.InstructionalLinearLayout
import com.bravovik.remoteforhomecast.instructionsnew.InstructionsActivityNew
import com.bravovik.remoteforhomecast.instructionsnew.InstructionsActivityNew.RefererEvent
import com.bravovik.remoteforhomecast.learnmore.LearnMoreActivityNew
import com.bravovik.remoteforhomecast.search.SearchActivityNew
import com.flyco.tablayout.SegmentTabLayout
import instructions.InstructionalBundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import states.LearnMoreState

class InstructionsLearnMoreTest : AppTest() {

    /**
     * The screen reads both extras by name: the bundle supplies the lines and the referer picks
     * the action button's target. A screen opened without the bundle is covered by
     * withoutABundleTheScreenCloses.
     */
    private fun instructions(referer: RefererEvent) = open(InstructionsActivityNew::class,
        "instructional_bundle" to InstructionalBundle(arrayOf("Turn the [TV] on", "Then connect")), "previous_activity" to referer)

    @Test
    fun theLinesShowAndTheButtonLeadsWhereTheRefererSays() {
        val fromHome = instructions(RefererEvent.FROM_REMOTE_SELECT)
        val lines = fromHome.findViewById<InstructionalLinearLayout>(R.id.topInstructionalLinearLayout)
        // Each bundle string becomes one TextView child, in order, with the bracket markers
        // stripped, so 'Turn the [TV] on' must read 'Turn the TV on'.
        assertEquals(listOf("Turn the TV on", "Then connect"), (0 until lines.childCount).map { (lines.getChildAt(it) as TextView).text.toString() })
        fromHome.findViewById<TextView>(R.id.actionBtn).performClick()
        val search = started()!!
        assertEquals(SearchActivityNew::class.java.name, search.component!!.className)
        // CLEAR_TOP is tested by masking, so other flags on the search intent don't affect the
        // assert.
        assertTrue(search.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)

        val fromSearch = instructions(RefererEvent.FROM_SEARCH)
        fromSearch.findViewById<TextView>(R.id.actionBtn).performClick()
        // With the FROM_SEARCH referer, the same button finishes the screen instead of opening
        // search again.
        assertTrue(fromSearch.isFinishing)

    }

    @Test
    fun whiteTextSetInTheLayoutStaysWhite() {
        // Both color attributes are given as white through an XML attribute set, so the view must
        // keep them and not replace them with its own colors.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.illBoldColor, "#FFFFFF").addAttribute(R.attr.illRegularColor, "#FFFFFF").build()
        val lines = InstructionalLinearLayout(App.getInstance(), attrs)
        assertEquals(Color.WHITE to Color.WHITE, lines.boldColor to lines.regularColor)
    }

    @Test
    fun theHelpTextLinksOpenTheVideoAndAnEmail() {
        val help = instructions(RefererEvent.FROM_CONNECT).findViewById<TextView>(R.id.if_you_need_help_text)
        // Collects every ClickableSpan over the whole help text and clicks each once.
        val links = (help.text as Spanned).getSpans(0, help.text.length, ClickableSpan::class.java)
        links.forEach { it.onClick(help) }
        // Each started() call takes one launched intent, and comparing as a set ignores their
        // order. The two links must give one view action and one sendto action.
        assertEquals(setOf(Intent.ACTION_VIEW, Intent.ACTION_SENDTO), setOf(started()!!.action, started()!!.action))
    }

    @Test
    fun withoutABundleTheScreenCloses() {
        assertTrue(open(InstructionsActivityNew::class, "previous_activity" to RefererEvent.FROM_SEARCH).isFinishing)
        // A missing bundle finishes the screen before anything is launched.
        assertNull(started())
    }

    @Test
    fun learnMoreOpensOnTheTabFirstStateNamesAndTabsSwitchPages() {
        // SMART must select the second entry, index 1 ('Wi-Fi'), in both the tab bar and the
        // pager.
        val learnMore = open(LearnMoreActivityNew::class, "first_state" to LearnMoreState.SMART)
        val tabs = learnMore.findViewById<SegmentTabLayout>(R.id.tabs)
        val pager = learnMore.findViewById<ViewPager2>(R.id.pager)
        assertEquals(listOf("Infrared", "Wi-Fi"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text.toString() })
        assertEquals(1, tabs.currentTab)
        assertEquals(1, pager.currentItem)
        tabs.getChildAt(0).performClick()
        // Gives the tab click 500 ms to move the pager before its position is read.
        run(500)
        assertEquals(0, pager.currentItem)
    }
}
