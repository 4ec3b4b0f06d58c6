package config

import android.content.Context
import android.hardware.ConsumerIrManager
import com.bravovik.remoteforhomecast.App

object AppConfig {

    /** "HAS_IR" tells whether the device has an IR emitter; other keys come from the remote config */
    fun getBoolean(context: Context, key: String): Boolean {
        if (key == "HAS_IR") {
            return (context.getSystemService(Context.CONSUMER_IR_SERVICE) as ConsumerIrManager?)?.hasIrEmitter() == true
        }
        return getString(context, key).toBoolean()
    }

    fun getString(context: Context, key: String): String? = App.prefs().getString(key, null)
}
