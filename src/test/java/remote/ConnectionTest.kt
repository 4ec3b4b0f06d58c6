/*
 * Checks the connection screens against the program that tvs starts. The cases are a typed address
 * that connects and is saved, a port with nothing listening, a TV that refuses, and an address the
 * manual screen rejects.
 */
package remote

import android.widget.TextView
import bundles.ManualConnectionBundle
import com.bravovik.remoteforhomecast.App
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.connect.ConnectionActivity
import com.bravovik.remoteforhomecast.instructionsnew.InstructionsActivityNew
import com.bravovik.remoteforhomecast.manualconnection.ManualConnectionActivity
import com.bravovik.remoteforhomecast.onlinecontainer.types.smart.SmartOnlineContainerActivity
import devices.Device
import discovery.DeviceStorage
import launch.StartApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ConnectionTest : AppTest() {

    /**
     * The manual screen is opened with an empty ManualConnectionBundle as its extra.
     */
    private fun manual() = open(ManualConnectionActivity::class, "manual_connection_bundle" to ManualConnectionBundle())

    @Test
    fun aTypedAddressConnectsToTheTvSavesItAndOpensTheSmartRemote() = tvs("Living Room TV").use { tv ->
        val manual = manual()
        // The address is typed with commas, and the test expects it to be saved with dots.
        manual.findViewById<TextView>(R.id.ipET).text = "127,0,0,1"
        manual.findViewById<TextView>(R.id.connectBtn).performClick()
        val smart = StartApp.follow(manual, 3000)
        assertTrue(smart is SmartOnlineContainerActivity)
        // The test waits for the TV program to print its name followed by HELLO.
        assertTrue(tv.waitFor("Living Room TV: HELLO"))
        assertEquals("127.0.0.1", DeviceStorage.getDevice("127.0.0.1")!!.address)
        assertEquals("127.0.0.1", App.prefs().getString("last_used_device_ip", null))
        assertNotNull(App.smartSession)
    }

    @Test
    fun nothingListeningEndsInTheErrorPanelAndTryAgainRetries() {
        // Only the device port is moved, to one that no TV program listens on, so the connection
        // fails.
        App.prefs().putString("device_port", "47299")
        val connection = open(ConnectionActivity::class, "device" to Device("TV", "127.0.0.1"))
        // Child 1 of the status flipper is the error panel and child 0 is the connecting panel.
        runUntil { connection.binding.statusFlipper.displayedChild == 1 }
        assertEquals(1, connection.binding.statusFlipper.displayedChild)
        assertEquals(connection.getString(R.string.connection_failed), connection.binding.connectingToTV.text)
        tap(connection.binding.tryAgainBtn)
        // 600 ms of running is expected to be enough for the retry to switch back to the
        // connecting panel.
        run(600)
        assertEquals(0, connection.binding.statusFlipper.displayedChild)
        assertEquals(connection.getString(R.string.connecting), connection.binding.statusTV.text)
    }

    @Test
    fun aTvThatRefusesLeadsToItsInstructions() = tvs("--refuse", "Living Room TV").use {
        val connection = open(ConnectionActivity::class, "device" to Device("TV", "127.0.0.1"))
        runUntil { connection.isFinishing }
        val instructions = started()!!
        // The refused connection starts the instructions screen with FROM_CONNECT as its referer,
        // and finishes itself.
        assertEquals(InstructionsActivityNew.RefererEvent.FROM_CONNECT, instructions.getSerializableExtra("previous_activity"))
        assertTrue(connection.isFinishing)
    }

    @Test
    fun anIllegalAddressShowsItsDialogAndBackDismissesItFirst() {
        val manual = manual()
        manual.findViewById<TextView>(R.id.ipET).text = "1.2.3"
        manual.findViewById<TextView>(R.id.connectBtn).performClick()
        assertEquals(manual.getString(R.string.ip_illegal), dialog(manual)!!.findViewById<TextView>(R.id.message).text)
        // The rejected address opens no screen.
        assertNull(started())
        // The first back only closes the dialog; the second back finishes the screen.
        manual.onBackPressedDispatcher.onBackPressed()
        assertNull(dialog(manual))
        assertFalse(manual.isFinishing)
        manual.onBackPressedDispatcher.onBackPressed()
        assertTrue(manual.isFinishing)
    }
}
