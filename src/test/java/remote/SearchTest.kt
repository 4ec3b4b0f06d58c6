/*
 * Covers the search screen: finding TVs on the local network, the help and manual entry shown when
 * none answer, searching again after the screen comes back, saved devices, and the mode selector.
 * TVs come from tvs(...) inside a use block and answer only while the block runs. Each one is
 * listed with its name and a loopback address, assigned in the order given. Launches are read back
 * with started(), and the connection screen receives the chosen Device as the device extra.
 */
package remote

import android.view.View
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.connect.ConnectionActivity
import com.bravovik.remoteforhomecast.instructionsnew.InstructionsActivityNew
import com.bravovik.remoteforhomecast.manualconnection.ManualConnectionActivity
import com.bravovik.remoteforhomecast.onlinecontainer.types.ir.builtin.OnlineContainerIRActivity
import com.bravovik.remoteforhomecast.search.SearchActivityNew
import com.bravovik.remoteforhomecast.settings.SettingsActivity
import devices.Device
import devices.SavedDevice
import discovery.DeviceStorage
import discovery.SearchState
import launch.StartApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SearchTest : AppTest() {

    /**
     * Taps refresh to start a scan, waits until the view model is back to IDLE, then gives the
     * screen a further 1500 ms before the lists are read.
     */
    private fun search(): SearchActivityNew = open(SearchActivityNew::class).also {
        tap(it.findViewById(R.id.refreshContainer))
        runUntil { it.getSearchViewModel().state.value == SearchState.IDLE }
        run(1500)
    }

    @Test
    fun aSearchListsEachTvByNameAndATapOpensItsConnectionScreen() = tvs("Living Room TV", "Bedroom TV").use {
        val search = search()
        assertEquals(listOf("Living Room TV" to "127.0.0.1", "Bedroom TV" to "127.0.0.2"),
            search.availableDevicesListAdapter.list.map { it.name to it.address })
        // With at least one TV found, the help button is hidden.
        assertEquals(View.GONE, search.binding.helpBtn.visibility)
        search.binding.availableDevicesRV.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val intent = started()!!
        assertEquals(ConnectionActivity::class.java.name, intent.component!!.className)
        assertEquals("127.0.0.2", (intent.getSerializableExtra("device") as Device).address)
    }

    @Test
    fun aSearchWithNoTvShowsTheHelpAndTheManualEntry() {
        val search = search()
        assertEquals(View.VISIBLE, search.binding.helpBtn.visibility)
        assertEquals(View.VISIBLE, search.binding.manualDeviceContainerView.visibility)
        search.binding.helpBtn.performClick()
        // Help opens the instructions with the FROM_SEARCH referer, which in
        // InstructionsLearnMoreTest makes that screen's button finish it.
        assertEquals(InstructionsActivityNew.RefererEvent.FROM_SEARCH, started()!!.getSerializableExtra("previous_activity"))
        search.binding.manualDeviceView.root.performClick()
        assertEquals(ManualConnectionActivity::class.java.name, started()!!.component!!.className)
    }

    @Test
    fun aSearchAfterTheScreenComesBackHoldsTheMulticastLockAgain() {
        val search = search()
        // Takes the screen through pause, stop, restart, start and resume, as a return to it
        // would. The next refresh must still hold the multicast lock.
        StartApp.controllers[search]!!.pause().stop().restart().start().resume()
        tap(search.findViewById(R.id.refreshContainer))
        assertTrue(search.multicastLock!!.isHeld)
    }

    @Test
    fun savedTvsAreListedAndEditModeRemovesThem() {
        DeviceStorage.save(SavedDevice("Kitchen TV", "127.0.0.3", "Kitchen TV"))
        val search = open(SearchActivityNew::class)
        assertEquals(listOf("Kitchen TV"), search.myDevicesListAdapter.list.map { it.name })
        // Lets pending tasks run so position 0 has a view holder before it is clicked.
        run()
        search.binding.myDevicesRV.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("127.0.0.3", (started()!!.getSerializableExtra("device") as Device).address)
        // In edit mode the same tap removes the device from the list and from DeviceStorage
        // instead of opening a connection.
        search.binding.editTV.performClick()
        run(300)
        search.binding.myDevicesRV.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(search.myDevicesListAdapter.list.isEmpty())
        assertEquals(null, DeviceStorage.getDevice("Kitchen TV"))
    }

    @Test
    fun theModeSelectorHandsOffToTheIrRemoteAndSettingsOpenFromSearch() {
        val search = open(SearchActivityNew::class)
        tap(search.findViewById(R.id.infraRedRB))
        assertEquals(OnlineContainerIRActivity::class.java.name, started()!!.component!!.className)
        // Choosing infrared starts the IR remote and finishes search, so the new mode replaces the
        // screen.
        assertTrue(search.isFinishing)
        tap(search.binding.settingsContainer)
        val settings = started()!!
        assertEquals(SettingsActivity::class.java.name, settings.component!!.className)
        // Search identifies itself to settings as sender 1.
        assertEquals(1, settings.getIntExtra("sender_tag", -1))
    }
}
