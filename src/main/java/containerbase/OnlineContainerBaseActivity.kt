/*
 * Builds the remote's screen on one inflated layout and routes every key to the TV. Pad keys, the
 * POWER capability and the top-bar choices go through pressKey. For container type 3, pressKey
 * sends a text command on the shared smart session. Otherwise it builds an NEC pulse pattern and
 * sends it through the built-in IR emitter or plays it as audio for a jack emitter. Subclasses
 * tune the screen through open members such as adInterval, getAdTimingConfig, getContainerType and
 * handleBackPressed. The first forced interstitial is scheduled on each resume and cancelled on
 * pause, and each IR or audio key counts toward the next one.
 */
package containerbase

import ads.AdsHelper
import adtiming.AdTimingConfig
import android.content.Context
import android.content.Intent
import android.hardware.ConsumerIrManager
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.bravovik.remoteforhomecast.App
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.ads.interstitial.coordinator.events.EventInterAdCoordinator
import com.bravovik.remoteforhomecast.connect.ConnectionActivity
import com.bravovik.remoteforhomecast.topstrip.top.TopStripView
import com.google.android.material.snackbar.Snackbar
import commands.CommandType
import controlmode.ControlMode
import databinding.ActivityOnlineContainerBinding
import devices.Device
import dialogs.DialogShower
import discovery.DeviceStorage
import events.RemoteKeyEvent
import irinput.InputAdListener
import keyboarddialog.DialogDisplayModel
import keys.SendKeyType
import kotlin.math.PI
import kotlin.math.sin
import remotecontrol.ContainerCallback
import remotecontrol.RemoteCommand
import strip.StripCallback
import stripitems.AddStripItem
import stripitems.DeviceStripItem
import topbarhelpers.Capability
import topbarhelpers.Feature
import topbarhelpers.TopBarCallback

/**
 * The remote itself, shared by the IR, IR-input and smart remotes: the top bar, the strip of saved
 * TVs, the key pad, dialogs and the interstitial ads.
 */
abstract class OnlineContainerBaseActivity : AppCompatActivity(), TopBarCallback, StripCallback {

    lateinit var binding: ActivityOnlineContainerBinding

    open val snackbarContainer: CoordinatorLayout get() = binding.snackbarContainer
    /**
     * onCreate reads this value when it makes the ad coordinator. The default of 0 lets an ad show
     * on any key event that canShow allows.
     */
    open val adInterval: Int = 0

    open fun getAdTimingConfig(): AdTimingConfig? = null

    /** 3 is the smart remote */
    open fun getContainerType(): Int = 0

    /** true when Back was handled */
    open fun handleBackPressed(): Boolean = false

    @JvmField
    protected var interAdCoordinator: EventInterAdCoordinator? = null

    /** the keyboard button */
    val dialogDisplay: View get() = binding.keyboardBtn

    private val handler = Handler(Looper.getMainLooper())
    /**
     * show(true) skips the canShow check, so this first ad appears even before the interval is
     * reached.
     */
    private val firstAd = Runnable { interAdCoordinator?.show(true) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityOnlineContainerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        if (AdsHelper.instance.isAdsEnabled()) interAdCoordinator = EventInterAdCoordinator(this, adInterval)

        binding.toolbar.callback = this
        binding.toolbar.features = arrayListOf(*Feature.values())
        binding.toolbar.capabilities = arrayListOf(*Capability.values())
        binding.topStrip.callback = this
        binding.topStrip.maxStripItems = MAX_STRIP_ITEMS
        binding.topStrip.setRecycleView(MAX_STRIP_ITEMS)
        stripItems()

        padKeys(binding.pad)
        binding.keyboardBtn.setOnClickListener { (this as? ContainerCallback)?.showTextInput(null) }
        // The order of the checks matters. A subclass may claim Back first. Next, a keyboard
        // dialog saves its input before closing, and then any other dialog is dismissed. Only
        // after that does Back close the screen, which never happens for the smart remote (type
        // 3).
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val dialog = getDialogShower()
                when {
                    handleBackPressed() -> {}
                    dialog is DialogDisplayModel -> (this@OnlineContainerBaseActivity as ContainerCallback).saveInputAndDismiss()
                    dialog != null -> dialog.dismiss()
                    getContainerType() != 3 -> finish()
                }
            }
        })
    }

    /** the strip saved for this remote, else the saved TVs, then add slots up to the maximum */
    private fun stripItems() {
        val saved = App.prefs().getTopStripItems(currentRemoteId())
        val names = DeviceStorage.getDeviceNames()?.toList() ?: emptyList()
        // Example: with no saved strip and two saved TV names, slots 0 and 1 hold those TVs and
        // slots 2 and 3 hold add items. A saved strip is read at each of the positions 0 to 3.
        binding.topStrip.listAdapter.mDataSource = ArrayList((0 until MAX_STRIP_ITEMS).map { position ->
            val deviceId = if (saved != null) saved[position] else names.getOrNull(position)
            if (deviceId != null) DeviceStripItem(deviceId) else AddStripItem()
        })
    }

    /** each key of the pad carries its key name as its tag */
    private fun padKeys(view: View) {
        // Walks the view tree depth first. Only leaf views whose tag is a String become keys, so
        // containers and untagged leaves get no listener.
        if (view is ViewGroup) for (i in 0 until view.childCount) padKeys(view.getChildAt(i))
        else (view.tag as? String)?.let { key -> view.setOnClickListener { pressKey(key) } }
    }

    fun pressKey(key: String) {
        // Smart-remote key presses bypass sendKey, so they are not counted toward interstitial
        // ads.
        if (getContainerType() == 3) sendCommand(RemoteCommand.Key(key), CommandType.KEY_PRESS)
        else sendKey(if (this is InputAdListener) SendKeyType.AUDIO else SendKeyType.IR, RemoteKeyEvent(key))
    }

    override fun onResume() {
        super.onResume()
        // Posts the first forced ad after a random delay taken from the remote config. onPause
        // removes it, so leaving the screen early means the delay starts over on the next resume.
        getAdTimingConfig()?.let { handler.postDelayed(firstAd, it.firstAdDelayMillis()) }
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(firstAd)
    }

    fun getDialogShower(): DialogShower<*>? = binding.root.findViewWithTag<View>(3035) as? DialogShower<*>

    fun showDialog(dialog: DialogShower<*>, @Suppress("UNUSED_PARAMETER") anchor: Any?) = dialog.show(binding.root, true)

    fun sendCommand(command: RemoteCommand, type: CommandType) {
        // The message is the command type's name, a space and the payload. Nothing is sent when
        // there is no session.
        App.smartSession?.send("${type.name} ${command.payload}")
    }

    /** shows the panel of [mode] under the key pad */
    fun switchMode(mode: ControlMode) {
        binding.inputRow.visibility = if (mode == ControlMode.INPUT) View.VISIBLE else View.GONE
        binding.timerRow.visibility = if (mode == ControlMode.TIMER) View.VISIBLE else View.GONE
        if (mode == ControlMode.KEYBOARD) dialogDisplay.isEnabled = true
        Snackbar.make(snackbarContainer, getString(R.string.mode_switched, mode.name.lowercase()), Snackbar.LENGTH_SHORT).show()
    }

    /** transmits the key's NEC code: through the built-in emitter, or as audio to the jack emitter */
    open fun sendKey(sendKeyType: SendKeyType, e: RemoteKeyEvent) {
        interAdCoordinator?.onEvent()
        // Each ir_codes entry is a key name, an address and a command separated by spaces, with
        // the last two in hex. A key with no entry is dropped without a sound or error, after it
        // has already been counted for ads.
        val code = resources.getStringArray(R.array.ir_codes).map { it.split(' ') }.firstOrNull { it[0] == e.key } ?: return
        val pattern = necPattern(code[1].toInt(16), code[2].toInt(16))
        when (sendKeyType) {
            SendKeyType.IR -> (getSystemService(Context.CONSUMER_IR_SERVICE) as ConsumerIrManager).transmit(CARRIER, pattern)
            SendKeyType.AUDIO -> playOnJack(pattern)
        }
    }

    /** NEC: a leader, then address, inverted address, command, inverted command, low bit first */
    private fun necPattern(address: Int, command: Int): IntArray {
        // The pattern holds the 9000/4500 leader, then 32 bits of two durations each, then a final
        // 562 burst: 67 durations in all. A 1 bit has a 1687 gap and a 0 bit a 562 gap. Example:
        // address 0x04 gives the inverted byte 0xFB.
        val pattern = arrayListOf(9000, 4500)
        for (byte in listOf(address, address.inv() and 0xFF, command, command.inv() and 0xFF)) {
            for (bit in 0 until 8) pattern += listOf(562, if ((byte shr bit) and 1 == 1) 1687 else 562)
        }
        pattern += 562
        return pattern.toIntArray()
    }

    /** the jack emitter lights while the two channels swing apart at half the carrier */
    private fun playOnJack(pattern: IntArray) {
        val rate = 48000
        val samples = ArrayList<Short>()
        pattern.forEachIndexed { i, micros ->
            for (n in 0 until micros * rate / 1_000_000) {
                val wave = if (i % 2 == 0) (sin(2 * PI * CARRIER / 2 * n / rate) * Short.MAX_VALUE).toInt().toShort() else 0
                samples += wave
                samples += (-wave).toShort()
            }
        }
        val bytes = ByteArray(samples.size * 2)
        samples.forEachIndexed { i, s ->
            bytes[2 * i] = (s.toInt() and 0xFF).toByte()
            bytes[2 * i + 1] = (s.toInt() shr 8).toByte()
        }
        @Suppress("DEPRECATION")
        val track = AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, bytes.size, AudioTrack.MODE_STATIC)
        track.write(bytes, 0, bytes.size)
        track.play()
    }

    // the top bar

    override fun recycleView(): RecyclerView = binding.floatingRV

    override fun adHeight(): Int = 0

    override fun onFeaturePicked(feature: Feature) {
        binding.toolbar.setFeature(feature)
        switchMode(feature.mode)
    }

    override fun onCapabilityPicked(capability: Capability) {
        when (capability) {
            Capability.KEYBOARD -> (this as? ContainerCallback)?.showTextInput(null)
            Capability.INPUT -> switchMode(ControlMode.INPUT)
            Capability.POWER -> pressKey("POWER")
            Capability.TIMER -> switchMode(ControlMode.TIMER)
        }
    }

    // the strip of saved TVs

    override fun onDeviceItemClicked(strip: TopStripView, item: DeviceStripItem) {
        // A strip item whose TV is no longer stored does nothing. Otherwise, a new Device with the
        // stored name and address is passed to the connection screen.
        val device = DeviceStorage.getDevice(item.deviceId) ?: return
        startActivity(Intent(this, ConnectionActivity::class.java).putExtra("device", Device(device.name, device.address)))
    }

    override fun onEditModeEntered() {
        binding.toolbar.setEditMode(true) {
            binding.toolbar.setEditMode(false, null)
            binding.topStrip.exitEditMode(true)
        }
    }

    override fun currentRemoteId(): String = javaClass.simpleName

    companion object {
        const val CARRIER = 38000
        const val MAX_STRIP_ITEMS = 4
    }
}
