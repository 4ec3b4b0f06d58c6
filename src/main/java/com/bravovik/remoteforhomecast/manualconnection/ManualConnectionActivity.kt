/*
 * Lets the user type a device IP address by hand and opens the connection screen for it. onCreate
 * requires a serialized bundle in the intent and finishes at once without one; otherwise it limits
 * the IP field with IpInputFilter and wires the connect button to connectClick. connectClick turns
 * commas into dots and checks the text against Patterns.IP_ADDRESS. A valid address starts
 * ConnectionActivity, and any other text shows an error dialog. Back presses and dialog actions
 * both look up a dialog view tagged 3035 under the root view and act on it.
 */
package com.bravovik.remoteforhomecast.manualconnection

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.util.Patterns
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.activity.OnBackPressedCallback
import androidx.core.view.isVisible

import com.bumptech.glide.Glide
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.connect.ConnectionActivity

import base.BaseActivity
import bundles.ManualConnectionBundle
import databinding.ActivityManualConnectionBinding
import dialogs.DialogShower
import ipinput.DeviceAddress
import ipinput.IpInputFilter
import simpledialog.DialogModel

class ManualConnectionActivity : BaseActivity() {
    private companion object {
        private const val NONE = 0
    }

    private lateinit var binding: ActivityManualConnectionBinding

    /**
     * Enabled from creation, so back always lands here: it dismisses a shown dialog with
     * animation, and only closes the activity when no dialog is present.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            val d = binding.root.findViewWithTag<DialogShower<*>>(3035)
            if (d != null) d.dismiss(shouldAnimate = true)
            else finish()
        }
    }

    private val connectClick: (View) -> Unit = {
        val ip = binding.ipET.text.toString()
        val modifiedIp = ip.replace(",", ".")

        val isValidIp = Patterns.IP_ADDRESS.matcher(modifiedIp).matches()

        if (isValidIp) {
            val address = DeviceAddress(modifiedIp)
            val intent = Intent(this, ConnectionActivity::class.java)
            // The receiving activity reads the address from the "device" extra.
            intent.putExtra("device", address)
            startActivity(intent)
        } else {
            // The message and illustration are filled in before the dialog is shown on the root
            // view.
            val d = DialogModel(this).apply {
                binding.message.setText(R.string.ip_illegal)
                Glide.with(this@ManualConnectionActivity).load(R.drawable.illu_error).into(binding.illustration)
            }
            d.show(binding.root, true)
        }
    }

    /**
     * Action codes: 1 confirms and 2 cancels the visible dialog, and any other code is ignored.
     * Nothing happens when no tagged dialog exists.
     */
    override fun onDialogAction(d: Int) {
        val visibleDialog = binding.root.findViewWithTag<DialogShower<*>>(3035)
        if (visibleDialog != null) when (d) {
            1 -> visibleDialog.onConfirm()
            2 -> visibleDialog.onCancel()
            else -> Unit
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityManualConnectionBinding.inflate(layoutInflater, null, false).also {
            setContentView(it.root)
        }
        onBackPressedDispatcher.addCallback(backPressedCallback)
        // API 33 and above use the typed overload. Older versions use the untyped call with a safe
        // cast, so an extra of another type yields null.
        val bundle = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getSerializableExtra("manual_connection_bundle", ManualConnectionBundle::class.java)
        } else {
            intent.getSerializableExtra("manual_connection_bundle") as? ManualConnectionBundle
        }
        // The bundle is only checked for null here. A missing bundle closes the screen before any
        // view is configured.
        if (bundle == null) finish() else {
            with(binding) {
                ytPlayer.isVisible = false
                with(ipET) {
                    // Replaces any filters set on the field with IpInputFilter alone.
                    setFilters(arrayOf<InputFilter>(IpInputFilter()))
                    imeOptions = EditorInfo.IME_ACTION_DONE
                    setLines(1)
                }
                connectBtn.onSafeClick(connectClick)
            }
        }
    }

    override fun onDestroy() {
        // Detaches the player view from the activity lifecycle before the activity is torn down.
        lifecycle.removeObserver(binding.ytPlayer)
        super.onDestroy()
    }

    /**
     * Routes toolbar Up through the back dispatcher, so it gets the same dismiss-dialog-or-finish
     * behaviour as the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }
}
