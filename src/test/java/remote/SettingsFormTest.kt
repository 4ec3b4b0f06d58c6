/*
 * Tests the settings list and the feedback form. Settings is opened with a sender_tag (0 from
 * home, 1 from search, 2 from a remote, as the tests name them), and the tag decides where a
 * change of connection mode leads. Rows are reached by adapter position in the rv list after a 300
 * ms settle, and row 0 holds the mode radio buttons that pick taps. Theme, animation and session
 * state are checked through App.prefs. The form enables its send button only for a name, an issue
 * and a full email address.
 */
package remote

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravovik.remoteforhomecast.App
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.addtomodulesssss.views.iOSSwitchView
import com.bravovik.remoteforhomecast.form.FormActivity
import com.bravovik.remoteforhomecast.remoteselect.RemoteSelectActivity
import com.bravovik.remoteforhomecast.removeads.RemoveAdsActivity
import com.bravovik.remoteforhomecast.settings.SettingsActivity
import connectiondialog.DisconnectDialog
import devices.Device
import java.net.Socket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import session.Session

class SettingsFormTest : AppTest() {

    private fun settings(sender: Int) = open(SettingsActivity::class, "sender_tag" to sender).also { run(300) }

    private fun row(settings: SettingsActivity, position: Int): View =
        settings.findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(position)!!.itemView

    private fun pick(settings: SettingsActivity, mode: Int) = tap(row(settings, 0).findViewById(mode))

    @Test
    fun eachRowDoesItsJob() {
        val settings = settings(0)
        // Seven rows with sender 0. With sender 2, row 7 exists as well (used below), so the row
        // count depends on the sender.
        assertEquals(7, settings.findViewById<RecyclerView>(R.id.rv).adapter!!.itemCount)
        row(settings, 3).performClick()
        assertEquals(RemoveAdsActivity::class.java.name, started()!!.component!!.className)
        row(settings, 6).performClick()
        assertEquals(FormActivity::class.java.name, started()!!.component!!.className)
        row(settings, 5).performClick()
        assertEquals(Intent.ACTION_VIEW, started()!!.action)
        row(settings, 1).findViewById<iOSSwitchView>(R.id.switchView).performClick()
        // One flip of the theme switch stores UI mode 2 and opens the change-theme dialog.
        assertEquals(2, App.prefs().getInt("current_ui_mode", 0))
        assertEquals(settings.getString(R.string.change_theme_title), dialog(settings)!!.findViewById<TextView>(R.id.message).text)
        row(settings, 2).findViewById<iOSSwitchView>(R.id.switchView).performClick()
        // The animation switch writes its seen flag at once, before its dialog is answered.
        assertTrue(App.prefs().getBoolean("ir_input_search_animation_seen", false))
        dialog(settings)!!.findViewById<View>(R.id.positiveBtn).performClick()
    }

    @Test
    fun theThemePickedInTheSettingsIsAppliedAtTheNextStart() {
        row(settings(0), 1).findViewById<iOSSwitchView>(R.id.switchView).performClick()
        // Calling App.onCreate again runs the start-up path, so the stored theme is applied as on
        // a new launch.
        App.getInstance().onCreate()
        val home = open(RemoteSelectActivity::class)
        // The mask keeps only the night bits of uiMode, so the other configuration bits don't
        // affect the check.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, home.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        assertEquals(Color.parseColor("#17171F"), (home.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).background as ColorDrawable).color)
    }

    @Test
    fun theSenderDecidesWhereAModeChangeLeads() {
        val fromHome = settings(0)
        pick(fromHome, R.id.infraRedRB)
        // From home, choosing IR stores the session state name IR and just finishes, with no new
        // screen started.
        assertEquals("IR", App.prefs().getString("curr_session_state_name", null))
        assertTrue(fromHome.isFinishing)
        assertEquals(null, started())

        val fromSearch = settings(1)
        pick(fromSearch, R.id.wifiConnectionRB)
        val home = started()!!
        assertEquals(RemoteSelectActivity::class.java.name, home.component!!.className)
        // The flags are compared exactly, so any extra flag on the home intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, home.flags)

        tvs("Living Room TV").use { tv ->
            App.smartSession = Session(Device("TV", "127.0.0.1"), Socket("127.0.0.1", 47201))
            val fromRemote = settings(2)
            // Row 7 opens the disconnect dialog.
            row(fromRemote, 7).performClick()
            run(300)
            assertTrue(dialog(fromRemote) is DisconnectDialog)
            // Switching mode from a remote ends the session, so the TV logs BYE and home starts.
            pick(fromRemote, R.id.infraRedRB)
            assertTrue(tv.waitFor("Living Room TV: BYE"))
            assertEquals(RemoteSelectActivity::class.java.name, started()!!.component!!.className)
        }
        // Without a sender_tag, settings finishes at once.
        assertTrue(open(SettingsActivity::class).isFinishing)
    }

    @Test
    fun theFormSendsOnlyWithGoodInput() {
        val form = open(FormActivity::class)
        val button = form.findViewById<View>(R.id.actionBtn)
        assertFalse(button.isEnabled)
        form.findViewById<TextView>(R.id.nameET).text = "Ann"
        form.findViewById<TextView>(R.id.issueET).text = "No sound"
        form.findViewById<TextView>(R.id.emailET).text = "ann@"
        // An address without a domain keeps the button disabled even with name and issue filled
        // in.
        assertFalse(button.isEnabled)
        form.findViewById<TextView>(R.id.emailET).text = "ann@example.com"
        assertTrue(button.isEnabled)
        // Enabled also means fully opaque.
        assertEquals(1f, button.alpha)
        tap(button)
        val email = started()!!
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.contains("No sound"))
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.contains("ann@example.com"))
        assertTrue(form.isFinishing)
        // After sending, the content container is at alpha 0 and the activity is finishing. It is
        // read through the shadow's content view.
        assertEquals(0f, shadowOf(form).contentView.findViewById<View>(R.id.contentContainer).alpha)
    }
}
