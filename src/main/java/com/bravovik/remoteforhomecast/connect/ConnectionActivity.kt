/*
 * Shows the progress of connecting to the device passed in the launching intent, and reports
 * success or failure. onResume calls startConnection, which reads and caches the device, resets
 * the screen, observes the view model's state LiveData and starts connect. statusObserver turns
 * each ConnectionState into UI changes. On Connected it saves the device to DeviceStorage and
 * prefs, then finishes after an icon animation. On Error it shows an error pane, closes silently,
 * or opens the instructions screen. Back, the ring and the close button each remove the observer
 * or end the screen.
 */
package com.bravovik.remoteforhomecast.connect

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.bravovik.remoteforhomecast.App
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.instructionsnew.InstructionsActivityNew
import extensions.fadeIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import devices.Device
import devices.SavedDevice
import connectionhelpers.ConnectionViewModel
import connectionhelpers.ConnectionViewModelFactory
import connectionhelpers.ConnectTouchHandler
import connectionhelpers.ConnectedIconAction
import connectionhelpers.HostContract
import databinding.ActivityConnectionBinding
import discovery.DeviceStorage
import extensions.fadeOutAndIn
import extensions.removeWindowColor
import touch.DelayedTouchListener
import instructions.InstructionalBundle
import dialogs.DialogShower
import session.ConnectionState
import base.BaseActivity

class ConnectionActivity : BaseActivity(), HostContract {
    companion object {
        /**
         * Index of the statusFlipper child shown while connecting; showConnectionError switches
         * the flipper to child 1, the failure view.
         */
        const val INITIAL_STATE = 0
    }

    /**
     * Filled from the intent on the first startConnection and reused on later resumes, so the
     * intent is read only while this is null.
     */
    var device: Device? = null

    /**
     * The factory receives this activity, which implements HostContract through getLifecycleOwner
     * and getContext below.
     */
    val viewModel: ConnectionViewModel by viewModels { ConnectionViewModelFactory(this) }

    lateinit var binding: ActivityConnectionBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityConnectionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            removeWindowColor()
            window.navigationBarColor = ContextCompat.getColor(this, R.color.colorVcBackgroundFancy)
        }

        // Start animations
        binding.statusTV.run {
            // Fades the status text from its current alpha to 0.3 and back every 650 ms with no
            // end; showConnectionError stops it with clearAnimation.
            val anim = AlphaAnimation(alpha, 0.3f).apply {
                interpolator = LinearInterpolator()
                duration = 650
                repeatCount = Animation.INFINITE
                repeatMode = Animation.REVERSE
            }
            startAnimation(anim)
        }
        binding.progressRing.setProgressWithAnimation(0f, 500L)

        onBackPressedDispatcher.addCallback(backPressedCallback)
    }

    /**
     * Enabled from creation, so back never takes the default path here: it removes the observer
     * and finishes via cancelConnection.
     */
    val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            lifecycleScope.launch { cancelConnection() }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen restarts the attempt with the cached
        // device.
        startConnection()
    }

    fun startConnection() {
        if (device == null) {
            // API 33 and later use the typed overload; older versions cast, so an extra of another
            // type gives null and the screen finishes below.
            device = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(
                    "device",
                    Device::class.java
                )
            } else {
                intent.getSerializableExtra("device") as? Device
            }
        }

        // Without a device there is nothing to connect to, so the activity finishes and the method
        // returns.
        val device = device ?: return finish()

        binding.connectingToTV.setText(R.string.connecting_to)
        binding.deviceNameTV.text = device.name
        binding.deviceAddressTV.text = device.address
        binding.statusTV.setText(R.string.connecting)
        binding.statusTV.setTextColor(Color.parseColor("#456E76FF"))
        binding.statusFlipper.displayedChild = INITIAL_STATE
        binding.goBackBtn.setOnTouchListener(closeTouchListener)
        binding.tryAgainBtn.setOnTouchListener(tryAgainTouchListener)
        binding.ringContainer.setOnTouchListener(connectTouchListener)
        binding.iv.setOnTouchListener(
            DelayedTouchListener(
                ConnectTouchHandler(this)
            )
        )

        viewModel.run {
            // Setting Idle before observing matters because LiveData hands the latest value to a
            // new observer; a leftover Connected or Error from an earlier attempt would otherwise
            // fire again at once.
            state.value = ConnectionState.Idle
            state.observe(this@ConnectionActivity, statusObserver)
            retries = 0
            // Stored globally because the Connected branch of statusObserver reads App.device, not
            // this local.
            App.device = device
            connect()
        }
    }

    /**
     * Switches back to the connecting view, swaps the status text while the icon is hidden and
     * starts a new attempt once it fades back in.
     */
    val tryAgainTouchListener = DelayedTouchListener({
        binding.run {
            statusFlipper.displayedChild = INITIAL_STATE
            statusTV.fadeIn()
            iv.fadeOutAndIn(
                onFadeOut = { statusTV.setText(R.string.connecting) },
                onFadeIn = { startConnection() }
            )
        }
    })

    val connectTouchListener = DelayedTouchListener({
        // A tap on the ring closes the screen; if not yet connected, it also removes the observer
        // first.
        if (viewModel.state.value == ConnectionState.Connected) finish()
        else {
            lifecycleScope.launch { cancelConnection() }
        }
    })

    val closeTouchListener = DelayedTouchListener({
        viewModel.state.removeObserver(statusObserver)
        finish()
    })

    var statusObserver: Observer<ConnectionState> = Observer { state ->
        when(state) {
            is ConnectionState.Idle -> {}
            is ConnectionState.Progress -> updateStatus(state.statusText, state.progress)
            is ConnectionState.Connected -> {
                // Removed first so a later emission cannot save the device or start the closing
                // animation a second time.
                viewModel.state.removeObserver(statusObserver)
                val connectedDevice = App.device
                if (connectedDevice != null) {
                    App.prefs().putBoolean("connected_at_least_once", true)
                    // The device name fills both the name and the adapter name of the saved entry.
                    val savedDevice = SavedDevice(connectedDevice.name, connectedDevice.address, connectedDevice.name)
                    DeviceStorage.save(savedDevice)

                    App.prefs().putString("last_used_device_name", savedDevice.name)
                    App.prefs().putString("last_used_device_ip", savedDevice.address)
                    App.prefs().putString("last_used_adapter_name", savedDevice.adapterName)

                    shownDialog()?.dismiss(true)

                    binding.progressRing.setProgressWithAnimation(100f)
                    binding.cancelContainer.fadeOutAndIn(
                        onFadeOut = { binding.cancelContainer.visibility = View.INVISIBLE }
                    )
                    // ConnectedIconAction runs while the icon is hidden, and the activity finishes
                    // once it has faded back in.
                    binding.iv.fadeOutAndIn(
                        onFadeOut = ConnectedIconAction(this),
                        onFadeIn = { finish() }
                    )
                } else {
                    // With no global device, all-null arguments make showConnectionError show the
                    // generic connection error text.
                    showConnectionError(null, null, null)
                }
            }

            is ConnectionState.Error -> {
                viewModel.state.removeObserver(statusObserver)
                showConnectionError(state.statusText, state.reasonRes, state.instructionalBundle)
            }

            is ConnectionState.Dismissed -> {
                // Unlike Connected and Error, this branch keeps the observer attached, so later
                // states are still handled.
                DialogShower.show(binding.root, true)
            }

            is ConnectionState.Reconnecting -> {
                lifecycleScope.launch(Dispatchers.Main) {
                    updateStatus(getString(R.string.connecting), null)
                }
            }
            else -> throw RuntimeException("What is this full event status? $state")
        }
    }

    // Finds the dialog view attached to the root, if any
    fun shownDialog(): DialogShower<*>? {
        val view = binding.root.findViewWithTag<View>(3035)
        // Returns null both when no view carries the tag and when the tagged view is not a
        // DialogShower.
        return view as? DialogShower<*>
    }

    fun updateStatus(newStatus: String, newProgress: Float?) {
        binding.statusTV.text = newStatus
        // A null progress leaves the ring where it is; the Reconnecting branch passes null so only
        // the text changes.
        newProgress?.let {
            binding.progressRing.setProgressWithAnimation(it)
        }
    }

    /**
     * Removing the observer before finishing keeps late states from reaching a closing activity.
     */
    private suspend fun cancelConnection() {
        viewModel.state.removeObserver(statusObserver)
        finish()
    }

    fun showConnectionError(
        errorMessage: String?,
        @StringRes reasonResId: Int?,
        instructions: InstructionalBundle?
    ) {
        shownDialog()?.dismiss(true)

        // With an instructional bundle the user is sent to the instructions screen, marked as
        // coming from connect.
        instructions?.let {
            val reason = InstructionsActivityNew.RefererEvent.FROM_CONNECT
            val intent = Intent(this, InstructionsActivityNew::class.java).apply {
                putExtra("instructional_bundle", instructions)
                putExtra("previous_activity", reason)
            }
            startActivity(intent)
            viewModel.state.removeObserver(statusObserver)
            finish()
        }

        val message = errorMessage ?: getString(R.string.generic_connection_error)
        // A reason resource wins over the message: Error("Timeout", null, null) shows "Timeout",
        // both null shows the generic text, and the user-stopped reason closes the screen with no
        // error shown.
        val displayMessage = reasonResId?.let {
            when(it) {
                R.string.connection_failed_user_stopped -> {
                    viewModel.state.removeObserver(statusObserver)
                    finish()
                    return
                }
                else -> getString(it)
            }
        } ?: message
        binding.iv.fadeOutAndIn(
            onFadeOut = { binding.statusTV.clearAnimation() }
        )
        // Child 1 holds the failure controls, including the try-again and go-back buttons.
        binding.statusFlipper.displayedChild = 1
        binding.connectingToTV.setText(R.string.connection_failed)
        binding.statusTV.setTextColor(Color.RED)
        binding.statusTV.text = displayMessage
    }

    /**
     * Part of HostContract; both overrides return this activity.
     */
    override fun getLifecycleOwner(): LifecycleOwner? = this

    override fun getContext(): Context? = this
}
