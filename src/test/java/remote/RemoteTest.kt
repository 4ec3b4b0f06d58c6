/*
 * Exercises the IR remotes: the built-in emitter; the input variant, which sends audio when the
 * jack is plugged and otherwise shows a hint, an ad and a dialog; the top bar's floating lists;
 * and the device strip's edit mode. Keys are found by view tag and clicked through key. Infrared
 * output is read from ShadowConsumerIrManager.transmitted, a shared list of (carrier, pattern)
 * pairs that tests clear before counting. Strip layouts persist in App.prefs and devices in
 * DeviceStorage, so a second open of a screen within one test sees what the first saved.
 */
package remote

import android.content.Intent
import android.media.AudioManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravovik.remoteforhomecast.App
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.onlinecontainer.types.ir.builtin.OnlineContainerIRActivity
import com.bravovik.remoteforhomecast.onlinecontainer.types.ir.input.OnlineContainerIRInputActivity
import com.bravovik.remoteforhomecast.settings.SettingsActivity
import containerbase.OnlineContainerBaseActivity
import devices.SavedDevice
import dialogmodels.SearchDialogModel
import discovery.DeviceStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAudioTrack
import stripitems.DeviceStripItem
import stubs.ShadowConsumerIrManager

class RemoteTest : AppTest() {

    /**
     * Keys are matched by their tag string, e.g. 'VOL_UP'. The search starts from the window's
     * decor view, so keys in any container are found.
     */
    private fun key(remote: OnlineContainerBaseActivity, name: String) = remote.window.decorView.findViewWithTag<View>(name).performClick()

    /**
     * Looks up the floating list, which serves both the title and actions menus, and advances 300
     * ms so it has finished showing or hiding before the caller reads it.
     */
    private fun floatingList(remote: OnlineContainerBaseActivity) = remote.findViewById<RecyclerView>(R.id.floatingRV).also { run(300) }

    @Test
    fun eachKeyOfTheBuiltInRemoteReachesTheEmitterAsItsNecPattern() {
        val remote = open(OnlineContainerIRActivity::class)
        val keys = listOf("POWER", "MUTE", "UP", "LEFT", "OK", "RIGHT", "BACK", "DOWN", "VOL_UP", "CH_UP", "VOL_DOWN", "CH_DOWN")
        ShadowConsumerIrManager.transmitted.clear()
        keys.forEach { key(remote, it) }
        // Each of the twelve keys must produce a different pattern. Patterns are turned into lists
        // because arrays compare by identity, and distinct would count every array as new.
        assertEquals(keys.size, ShadowConsumerIrManager.transmitted.map { it.second.toList() }.distinct().size)
        val (carrier, power) = ShadowConsumerIrManager.transmitted[0]
        assertEquals(38000, carrier)
        // NEC framing: a 9000 µs mark and 4500 µs space lead, then each bit is a 562 µs mark
        // followed by a 562 µs space for 0 or a 1687 µs space for 1. Here the first three bits
        // read 0, 0, 1.
        assertEquals(listOf(9000, 4500, 562, 562, 562, 562, 562, 1687), power.take(8))
        // 67 entries = 2 for the leader + 32 bits × 2 (mark and space) + 1 closing mark.
        assertEquals(67, power.size)
    }

    @Test
    fun unpluggedEveryFourthPressHintsThenShowsTheAdThenTheMissingInputDialog() {
        val remote = open(OnlineContainerIRInputActivity::class)
        run(300)
        // Four presses reach the hint, and the 700 ms gives the dialog time to appear.
        repeat(4) { key(remote, "OK") }
        run(700)
        assertTrue(dialog(remote) is SearchDialogModel)
        dialog(remote)!!.findViewById<View>(R.id.positiveBtn).performClick()
        assertTrue(App.prefs().getBoolean("ir_input_search_animation_seen", false))
        run(300)
        repeat(4) { key(remote, "OK") }
        // The ad is found by its placeholder text, and the click goes to the text's parent
        // container.
        val ad = remote.window.decorView.findViewWithText(remote.getString(R.string.ad_placeholder))!!
        (ad.parent as View).performClick()
        assertTrue(App.prefs().getBoolean("input_inter_ad_seen", false))
        key(remote, "OK")
        run(700)
        assertEquals(remote.getString(R.string.dialog_missing_input_description), dialog(remote)!!.findViewById<TextView>(R.id.message).text)
    }

    @Test
    fun withTheJackPluggedTheKeysGoOutAsAudio() {
        val written = ArrayList<Int>()
        // From here on, the listener records the buffer size of every AudioTrack write.
        ShadowAudioTrack.addAudioDataListener { _, data, _ -> written.add(data.size) }
        val remote = open(OnlineContainerIRInputActivity::class)
        // A headset-plug broadcast with state 1 marks the jack as plugged. Because it is sticky, a
        // receiver registered afterwards still gets it.
        remote.sendStickyBroadcast(Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1))
        run(300)
        key(remote, "POWER")
        // One POWER press must produce exactly one audio write, and that write must be non-empty.
        assertTrue(written.single() > 0)
    }

    @Test
    fun theTopBarListsOpenOneAtATimeAndTheirItemsAct() {
        val remote = open(OnlineContainerIRActivity::class)
        remote.findViewById<View>(R.id.titleContainer).performClick()
        val list = floatingList(remote)
        assertEquals(View.VISIBLE, list.visibility)
        // The title list holds three entries. Picking the third one closes the list, sets the
        // title to Timer and shows the timer row.
        assertEquals(3, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(View.GONE, list.visibility)
        assertEquals("Timer", remote.findViewById<TextView>(R.id.titleTV).text)
        assertEquals(View.VISIBLE, remote.findViewById<View>(R.id.timerRow).visibility)
        remote.findViewById<View>(R.id.actionsContainer).performClick()
        // Opening actions shows four entries. A title tap while that list is open leaves the
        // actions items in place (the count stays four), so only one menu shows at a time.
        assertEquals(4, floatingList(remote).adapter!!.itemCount)
        remote.findViewById<View>(R.id.titleContainer).performClick()
        assertEquals(4, floatingList(remote).adapter!!.itemCount)
        ShadowConsumerIrManager.transmitted.clear()
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // The third actions item sends exactly one IR frame.
        assertEquals(1, ShadowConsumerIrManager.transmitted.size)
        tap(remote.findViewById(R.id.settingsContainer))
        val settings = started()!!
        assertEquals(SettingsActivity::class.java.name, settings.component!!.className)
        // sender_tag tells settings which screen opened it. This remote sends 2, while search
        // sends 1 in SearchTest.
        assertEquals(2, settings.getIntExtra("sender_tag", -1))
    }

    @Test
    fun theStripsEditModeSavesItsItemsByPositionForTheNextStart() {
        // The two saved devices fill the first two of the strip's four slots in save order, and
        // empty slots read as null.
        DeviceStorage.save(SavedDevice("Kitchen TV", "127.0.0.3", "Kitchen TV"))
        DeviceStorage.save(SavedDevice("Bedroom TV", "127.0.0.2", "Bedroom TV"))
        val remote = open(OnlineContainerIRActivity::class)
        val strip = remote.binding.topStrip
        assertEquals(listOf("Kitchen TV", "Bedroom TV", null, null), strip.listAdapter.mDataSource.map { (it as? DeviceStripItem)?.deviceId })
        tap(remote.findViewById(R.id.editBtn))
        assertTrue(strip.inEditMode)
        assertEquals(View.VISIBLE, remote.findViewById<View>(R.id.doneContainer).visibility)
        (strip.getRecycleView().findViewHolderForAdapterPosition(0)!!.itemView as ViewGroup).findViewWithTag<View>(55).performClick()
        tap(remote.findViewById(R.id.doneContainer))
        // Done saves only occupied slots, keyed by position under the activity's simple name.
        // Bedroom TV keeps position 1 and is not shifted down to 0.
        assertEquals(mapOf(1 to "Bedroom TV"), App.prefs().getTopStripItems("OnlineContainerIRActivity"))
        val again = open(OnlineContainerIRActivity::class)
        // A fresh screen restores the strip by position, so slot 0 stays empty and Bedroom TV
        // stays in slot 1.
        assertEquals(listOf(null, "Bedroom TV", null, null), again.binding.topStrip.listAdapter.mDataSource.map { (it as? DeviceStripItem)?.deviceId })
        assertNotNull(again)
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly; returns null when
     * none matches.
     */
    private fun View.findViewWithText(text: String): View? {
        if (this is TextView && this.text == text) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).findViewWithText(text)?.let { return it }
        return null
    }
}
