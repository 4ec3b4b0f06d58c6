package logging

import android.util.Log

/**
 * Writes a warning to logcat, tagged with the class's simple name.
 */
object Logger {

    fun warning(clazz: Class<*>, message: String) {
        Log.w(clazz.simpleName, message)
    }
}
