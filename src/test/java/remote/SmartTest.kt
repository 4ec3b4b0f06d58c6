package remote

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.connect.ConnectionActivity
import com.bravovik.remoteforhomecast.instructionsnew.InstructionsActivityNew.RefererEvent
import com.bravovik.remoteforhomecast.onlinecontainer.types.smart.SmartOnlineContainerActivity
import com.bravovik.remoteforhomecast.remoteselect.RemoteSelectActivity
import connectiondialog.DisconnectDialog
import connectiondialog.FailedConnectionDialog
import devices.Device
import keyboarddialog.DialogDisplayModel
import launch.StartApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SmartTest : AppTest() {

    /**
     * The cast fails the test if the connection screen ends up anywhere other than the smart
     * remote.
     */
    private fun connect() = StartApp.follow(open(ConnectionActivity::class, "device" to Device("Living Room TV", "127.0.0.1")), 2000)
        as SmartOnlineContainerActivity

    @Test
    fun keysAndTypedTextReachTheTvAndTheDisconnectDialogGoesHome() = tvs("Living Room TV").use { tv ->
        val smart = connect()
        smart.window.decorView.findViewWithTag<View>("POWER").performClick()
        assertTrue(tv.waitFor("Living Room TV: KEY_PRESS POWER"))
        // INPUT from the TV opens the keyboard dialog.
        tv.send("INPUT")
        runUntil { smart.getDialogShower() != null }
        val keyboard = smart.getDialogShower() as DialogDisplayModel
        // Setting the text is enough for it to be sent; there is no submit step.
        keyboard.binding.inputText.setText("hi")
        assertTrue(tv.waitFor("Living Room TV: KEYBOARD_TYPE hi"))
        smart.onBackPressedDispatcher.onBackPressed()
        // Back closes the keyboard dialog and leaves no other dialog showing.
        assertEquals(null, dialog(smart))
        tv.send("INPUT")
        runUntil { smart.getDialogShower() != null }
        // Reopening the keyboard keeps the previously typed text.
        assertEquals("hi", (smart.getDialogShower() as DialogDisplayModel).binding.inputText.text.toString())
        smart.onBackPressedDispatcher.onBackPressed()
        run(300)
        // The first of these backs closes the keyboard, and the second brings up the disconnect
        // dialog.
        smart.onBackPressedDispatcher.onBackPressed()
        run(300)
        val disconnect = smart.getDialogShower() as DisconnectDialog
        disconnect.binding.positiveBtn.performClick()
        assertTrue(tv.waitFor("Living Room TV: BYE"))
        assertEquals(RemoteSelectActivity::class.java.name, started()!!.component!!.className)
        assertTrue(smart.isFinishing)
    }

    @Test
    fun theTvsRequestsAndALostLinkGiveTheirStates() = tvs("Living Room TV").use { tv ->
        val smart = connect()
        tv.send("MODE TIMER")
        runUntil { smart.findViewById<View>(R.id.timerRow).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, smart.findViewById<View>(R.id.timerRow).visibility)
        // Lines are separated by '|' and use the bracket marking from the instructions tests; the
        // request opens the instructions screen.
        tv.send("INSTRUCTIONS Open the [settings]|Turn it on")
        var instructions: Intent? = null
        // Polls until a launch appears and keeps that intent.
        runUntil { started()?.also { instructions = it } != null }
        assertEquals(RefererEvent.FROM_SMART_ONLINE_INSTRUCTIONS_REQUIRED, instructions!!.getSerializableExtra("previous_activity"))
        tv.send("END")
        runUntil { smart.getDialogShower() != null }
        // END shows a dialog with the session-ended message.
        assertEquals(smart.getString(R.string.session_ended), smart.getDialogShower()!!.findViewById<TextView>(R.id.message).text)
        tv.send("DROP")
        // DROP cuts the link. The failed dialog names the device and later changes its error text
        // to reconnected.
        runUntil { smart.getDialogShower() is FailedConnectionDialog }
        val failed = smart.getDialogShower() as FailedConnectionDialog
        assertEquals("Living Room TV", failed.binding.deviceNameText.text)
        runUntil { failed.binding.errorText.text == smart.getString(R.string.reconnected) }
        assertEquals(smart.getString(R.string.reconnected), failed.binding.errorText.text)
        failed.binding.backBtn.performClick()
        // Back closes the failed dialog, leaving no dialog shown.
        assertEquals(null, smart.getDialogShower())
    }
}
