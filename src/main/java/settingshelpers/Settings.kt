/*
 * Builds the settings list. SettingsAdapter uses each row's layout id as its view type, so every
 * row is inflated from its own layout and wired in onBindViewHolder to a SettingsView call. The
 * disconnect row is added only when a session is active as the adapter is created, and the list
 * never changes afterwards. A later change of session state therefore needs a new adapter. The two
 * switch rows take their starting values from App.prefs().
 */
package settingshelpers

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bravovik.remoteforhomecast.App
import com.bravovik.remoteforhomecast.R
import com.bravovik.remoteforhomecast.viewsused.SessionStateContainerView
import com.bravovik.remoteforhomecast.viewsused.settings.SettingsListItemSwitch
import connection.ConnectionModeCallback

/** what the rows of the settings list ask of the screen */
interface SettingsView : ConnectionModeCallback {
    fun showRateDialog()
    fun openDeveloperPage()
    fun openForm()
    fun showThemeDialog(mode: Int)
    fun openRemoveAds()
    fun isSessionActive(): Boolean
    fun getRootLayout(): ConstraintLayout
    fun saveBooleanPref(pref: String, value: Boolean)
    fun onDisconnectClick()
    fun getActivity(): Activity
}

/** the settings list: each row is a layout of its own */
class SettingsAdapter(private val view: SettingsView) : RecyclerView.Adapter<SettingsAdapter.Holder>() {

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Computed once during construction: 8 rows with a session active, otherwise 7.
     */
    private val rows = listOf(
        R.layout.settings_row_mode, R.layout.settings_row_theme, R.layout.settings_row_hints, R.layout.settings_row_remove_ads,
        R.layout.settings_row_rate, R.layout.settings_row_more_apps, R.layout.settings_row_support
    ) + if (view.isSessionActive()) listOf(R.layout.settings_row_disconnect) else emptyList()

    override fun getItemCount() = rows.size

    /**
     * The layout id itself is the view type, so onCreateViewHolder can inflate it directly, and no
     * two rows share a type.
     */
    override fun getItemViewType(position: Int) = rows[position]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(view.getActivity()).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = holder.itemView
        when (rows[position]) {
            // The mode row's layout root must be a SessionStateContainerView, and the settings
            // view becomes its mode callback.
            R.layout.settings_row_mode -> (row as SessionStateContainerView).callback = view
            R.layout.settings_row_theme -> (row as SettingsListItemSwitch).getSwitchView().apply {
                // Checked only when the stored mode is MODE_NIGHT_YES. A missing value reads as
                // MODE_NIGHT_NO.
                isChecked = App.prefs().getInt("current_ui_mode", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES
                // Passes the chosen mode to showThemeDialog, and nothing is stored here.
                setOnCheckedChangeListener { _, night ->
                    view.showThemeDialog(if (night) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
                }
            }
            R.layout.settings_row_hints -> (row as SettingsListItemSwitch).getSwitchView().apply {
                // The switch means "show hints" while the stored flag means "hint seen", so both
                // directions invert: on is stored as false and off as true.
                isChecked = !App.prefs().getBoolean("ir_input_search_animation_seen", false)
                setOnCheckedChangeListener { _, show -> view.saveBooleanPref("ir_input_search_animation_seen", !show) }
            }
            // The remaining rows are whole-row taps, each forwarding to its matching SettingsView
            // action.
            R.layout.settings_row_remove_ads -> row.setOnClickListener { view.openRemoveAds() }
            R.layout.settings_row_rate -> row.setOnClickListener { view.showRateDialog() }
            R.layout.settings_row_more_apps -> row.setOnClickListener { view.openDeveloperPage() }
            R.layout.settings_row_support -> row.setOnClickListener { view.openForm() }
            R.layout.settings_row_disconnect -> row.setOnClickListener { view.onDisconnectClick() }
        }
    }
}
