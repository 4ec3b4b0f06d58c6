/*
 * Hosts the smart-TV remote screen and turns connection events into dialogs, screen changes and
 * control-mode switches. In onResume it sets the view model's connection state to Idle, observes
 * it, and then either starts the session held by SmartOnlineContainerViewModel or, when there is
 * none, sends the user to remote selection. onStop and onDestroy remove the same observers and
 * cancel the view model's job, and onDestroy also clears App.smartSession and App.device. Text
 * typed in the input dialog goes out as keyboard commands, and savedInput carries dialog text from
 * a dismiss to the next InputRequired event.
 */
package com.bravovik.remoteforhomecast.onlinecontainer.types.smart

import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import containerbase.OnlineContainerBaseActivity
import com.bravovik.remoteforhomecast.App
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.ads.interstitial.coordinator.events.EventInterAdCoordinator
import com.bravovik.remoteforhomecast.instructionsnew.InstructionsActivityNew
import com.bravovik.remoteforhomecast.remoteselect.RemoteSelectActivity
import com.bravovik.remoteforhomecast.search.SearchActivityNew
import commands.CommandType
import connection.ConnectionState
import connection.ModeRequest
import connection.SessionState
import connectiondialog.DisconnectDialog
import connectiondialog.FailedConnectionDialog
import controlmode.ControlMode
import databinding.ActivityOnlineContainerBinding
import keyboarddialog.DialogDisplayModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import preferences.AppPreferences
import remotecontrol.ContainerCallback
import remotecontrol.RemoteCommand
import smartconnection.SmartConnectionHost
import smartconnection.SmartOnlineContainerViewModel
import smartconnection.SmartOnlineContainerViewModelFactory
import utils.dismissKeyboard

/**
 * Serves as its own ContainerCallback, LifecycleOwner and Context for the view model and dialogs,
 * as the getters below return this.
 */
class SmartOnlineContainerActivity : OnlineContainerBaseActivity(),
    ContainerCallback, SmartConnectionHost {

    companion object {
        const val DEFAULT_CODE = 0
    }

    /**
     * Set by saveInputAndDismiss and read by the InputRequired branch, which passes it to
     * showTextInput as the dialog's starting text; null means nothing is saved.
     */
    private var savedInput: String? = null

    /**
     * The factory receives this activity, so the view model can reach it through the
     * SmartConnectionHost methods.
     */
    private val viewModel: SmartOnlineContainerViewModel by viewModels {
        SmartOnlineContainerViewModelFactory(this)
    }

    private val sessionStateLiveData = MutableLiveData<SessionState>(SessionState.Disconnected)

    private val containerType = 3

    override fun getInterAdCoordinator(): EventInterAdCoordinator? {
        return interAdCoordinator
    }

    override fun dismissCurrentDialog() {
        this.getDialogShower()?.dismiss()
    }

    /**
     * When the current dialog is the text input dialog, its text is saved before the keyboard and
     * dialog are closed; any other dialog is just dismissed.
     */
    override fun saveInputAndDismiss() {
        (getDialogShower() as? DialogDisplayModel)?.let {
            savedInput = it.binding.inputText.text.toString()
            dismissKeyboard()
            it.dismiss()
        } ?: dismissCurrentDialog()
    }

    /**
     * Returns false on both paths. When a dialog is already shown, nothing more happens; otherwise
     * a DisconnectDialog is built on Main inside a coroutine, so it appears only after this method
     * has returned.
     */
    override fun handleBackPressed(): Boolean {
        if (getDialogShower() != null) {
            return false
        }
        lifecycleScope.launch {
            val dialog = withContext(Dispatchers.Main) {
                DisconnectDialog(this@SmartOnlineContainerActivity)
            }
            showDialog(dialog, null)
        }
        return false
    }

    override fun getContainerType(): Int {
        return containerType
    }

    fun navigateToRemoteSelect() {
        val remoteselectIntent = Intent(this, RemoteSelectActivity::class.java)
        // The flag is written before the new stack starts, so the screens launched here can
        // already read it.
        App.prefs().putBoolean("connected_at_least_once", true)

        // addParentStack adds the declared parents of RemoteSelectActivity under the two intents,
        // and startActivities launches the whole stack, so back from search leads to remote
        // select.
        TaskStackBuilder.create(this).apply {
            addParentStack(RemoteSelectActivity::class.java)

            // RemoteSelectActivity first, SearchActivityNew on top of it
            addNextIntent(remoteselectIntent)
            addNextIntent(Intent(this@SmartOnlineContainerActivity, SearchActivityNew::class.java))

        }.startActivities()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.toolbar.getBackButton()?.visibility = View.GONE
    }

    override fun onDestroy() {
        // After this, App holds no session or device, and the shared session no longer calls the
        // view model's observer.
        with(viewModel) {
            job?.cancel()
            SmartOnlineContainerViewModel.session()?.liveData?.removeObserver(observer)
            App.smartSession = null
            App.device = null
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // set mutable livedata
        viewModel.state.value = ConnectionState.Idle
        viewModel.state.observe(this, connectionObserver)


        // If a session exists, its LiveData is set to Connected, the view model mirrors that
        // value, and the view model's observer is attached, giving true; with no session the
        // result is false and the user is sent to remote selection.
        val sessionStarted = SmartOnlineContainerViewModel.session()?.let { session ->
            session.liveData.value = SessionState.Connected
            viewModel.sessionState = SessionState.Connected
            session.liveData.observe(this, viewModel.observer)
            true
        } ?: false
        if (sessionStarted) {
            SmartOnlineContainerViewModel.session()?.start(SessionState.Disconnected, false)
        } else {
            navigateToRemoteSelect()
        }
    }

    override fun onStop() {
        super.onStop()
        with(viewModel) {
            // Removing the observers here pairs with onResume, so each resume registers them
            // afresh.
            SmartOnlineContainerViewModel.session()?.liveData?.removeObserver(observer)
            job?.cancel()
            viewModel.state.removeObserver(connectionObserver)
        }
    }

    override fun resetState() {
        viewModel.apply {
            // sessionState changes at once, but reset() is queued on Main and runs after this
            // method returns.
            sessionState = SessionState.Reset

            viewModelScope.launch(Dispatchers.Main) {
                reset()
            }
        }
    }

    override fun showTextInput(defaultText: String?) {
        // If dialog already exists, focus it
        (getDialogShower() as? DialogDisplayModel)?.let {
            // An input dialog that is already open is reused: it gets focus, and the cursor is
            // moved to the end through post, which defers it to the view's message queue.
            it.binding.inputText.requestFocus()
            it.binding.inputText.post {
                it.binding.inputText.setSelection(it.binding.inputText.length())
            }
            return
        }
        // Create new dialog
        val dialog = DialogDisplayModel(this)
        // Each change sends the new key together with the full current string as a KEYBOARD_TYPE
        // command.
        dialog.setUserOnTextChange { _, newKey, fullString ->
            sendCommand(RemoteCommand.TextInput(newKey, fullString), CommandType.KEYBOARD_TYPE)
        }
        // A null defaultText leaves the field empty.
        dialog.binding.inputText.setText(defaultText)
        // Saved input is used once as the default text and then cleared, so a later dialog starts
        // from defaultText alone.
        savedInput = null
        showDialog(dialog, null)
    }

    override fun getContainerCallback(): ContainerCallback {
        return this
    }

    override fun getLifecycleOwner(): LifecycleOwner? {
        return this
    }

    override fun getContext(): Context {
        return this
    }

    private val connectionObserver = Observer<ConnectionState> { connectionState ->
        when (connectionState) {
            is ConnectionState.DeviceFound -> {
                // Whatever dialog is open is replaced by the failure dialog. Back saves any input
                // and dismisses, cancel only dismisses, and try again restarts from remote
                // selection.
                getDialogShower()?.dismiss()
                showDialog(
                    FailedConnectionDialog(this).apply {
                        binding.deviceNameText.text = connectionState.device.name
                        binding.deviceAddressText.text = connectionState.device.address
                        setUserOnBackBtnClick { saveInputAndDismiss() }
                        setUserOnCancelBtnClick { dismissCurrentDialog() }
                        setUserOnTryAgainBtnClick { navigateToRemoteSelect() }
                    },
                    null
                )
            }

            is ConnectionState.InputRequired -> {
                getDialogShower()?.dismiss()

                // Both launches go through the main dispatcher, so they run after this observer
                // returns and in order. With savedInput "abc", the open dialog is dismissed, a new
                // one starts with "abc", and savedInput is then cleared.
                dialogDisplay.isEnabled = true

                if (savedInput != null) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        dismissCurrentDialog()
                    }
                }
                lifecycleScope.launch(Dispatchers.Main) {
                    showTextInput(savedInput)
                }
            }

            is ConnectionState.Updating -> {
                (getDialogShower() as? FailedConnectionDialog)?.let {
                    // Progress reaches only a FailedConnectionDialog; if another dialog or none is
                    // shown, the update is dropped.
                    it.updateProgress(connectionState.progress, connectionState.text)
                }
            }

            is ConnectionState.Timer -> {
                // Each ModeRequest is mapped to the ControlMode of the same name.
                when (connectionState.kind) {
                    ModeRequest.INPUT -> {
                        switchMode(ControlMode.INPUT)
                    }

                    ModeRequest.KEYBOARD -> {
                        switchMode(ControlMode.KEYBOARD)
                    }

                    ModeRequest.TIMER -> {
                        switchMode(ControlMode.TIMER)
                    }
                }
            }

            is ConnectionState.Error -> {
                (getDialogShower() as? FailedConnectionDialog)?.let {
                    // Hides the loading animation and shows the error's string in red on the open
                    // failure dialog.
                    it.binding.loadingLinesAnimation.visibility = View.GONE
                    it.binding.errorText.setTextColor(ContextCompat.getColor(it.context, R.color.red))
                    it.binding.errorText.text = connectionState.error.toString()
                }
            }

            is ConnectionState.InstructionsFailure -> {
                // This branch and the next differ only in the referer event; this activity stays
                // in the back stack.
                val intent = Intent(this, InstructionsActivityNew::class.java)
                intent.putExtra("instructional_bundle", connectionState.bundle)
                intent.putExtra(
                    "previous_activity",
                    InstructionsActivityNew.RefererEvent.FROM_SMART_ONLINE_CONNECTION_FAILURE
                )
                startActivity(intent)
            }

            is ConnectionState.InstructionsRequired -> {
                val intent = Intent(this, InstructionsActivityNew::class.java)
                intent.putExtra("instructional_bundle", connectionState.bundle)
                intent.putExtra(
                    "previous_activity",
                    InstructionsActivityNew.RefererEvent.FROM_SMART_ONLINE_INSTRUCTIONS_REQUIRED
                )
                startActivity(intent)
            }

            is ConnectionState.Finished -> {
                // The keyboard is closed before the state's own dialog is shown.
                dismissKeyboard()
                showDialog(connectionState.dialog, null)
            }

            else -> {
                // Other states, including the Idle set in onResume, are only printed.
                println("NOTICE:!!! GOT CONNECTION STATUS: $connectionState")
            }
        }
    }

}
