/*
 * Sets up process-wide state when the process starts: it stores itself and the preferences for
 * static access, applies the saved night mode, creates the remote config and writes its defaults.
 * It also holds the current device and the smart-TV session that the screens share.
 */
package com.bravovik.remoteforhomecast

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import config.RemoteConfig
import devices.Device
import preferences.AppPreferences
import session.Session

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        preferences = AppPreferences(this)
        AppCompatDelegate.setDefaultNightMode(preferences.getInt("current_ui_mode", AppCompatDelegate.MODE_NIGHT_NO))
        RemoteConfig.instance = RemoteConfig()
        RemoteConfig.initialize()
    }

    companion object {
        private lateinit var instance: App
        private lateinit var preferences: AppPreferences

        /** the device being connected, or connected, to */
        var device: Device? = null

        /** the link to the connected smart TV */
        var smartSession: Session? = null

        fun prefs(): AppPreferences = preferences

        fun getInstance(): App = instance
    }
}
