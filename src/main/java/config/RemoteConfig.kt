package config

import android.os.Handler
import android.os.Looper
import com.bravovik.remoteforhomecast.App
import com.bravovik.remoteforhomecast.R
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * The remote config: lines of key=value fetched over HTTP from the "config_url" setting and kept
 * in the app's preferences under their own keys, over the defaults shipped with the app.
 */
class RemoteConfig {

    /** fetches in the background and calls back on the main thread */
    fun fetchConfig(callback: ((isConfigSucceeded: Boolean) -> Unit)?) {
        val url = App.prefs().getSetting("config_url", R.string.config_url)
        Thread {
            val succeeded = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                val values = connection.inputStream.bufferedReader().readLines()
                    .filter { it.contains('=') }.map { it.split('=', limit = 2) }
                values.forEach { (key, value) -> App.prefs().putString(key.trim(), value.trim()) }
                true
            } catch (e: IOException) {
                false
            }
            Handler(Looper.getMainLooper()).post { callback?.invoke(succeeded) }
        }.start()
    }

    fun getNumber(key: String): Number = App.prefs().getString(key, null)!!.toDouble()

    companion object {
        var instance: RemoteConfig? = null

        /** stores the shipped default of every key that has no value yet */
        fun initialize() {
            for (entry in App.getInstance().resources.getStringArray(R.array.remote_config_defaults)) {
                val (key, value) = entry.split('=', limit = 2)
                if (App.prefs().getString(key, null) == null) App.prefs().putString(key, value)
            }
        }
    }
}
