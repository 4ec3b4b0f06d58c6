package preferences

import android.content.Context
import org.json.JSONObject

/**
 * The app's key-value store, kept across launches.
 */
class AppPreferences(private val context: Context) {

    private val prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)

    fun getBoolean(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)

    fun getString(key: String, def: String?): String? = prefs.getString(key, def)

    /** a network setting: the stored value, else the default for a real network */
    fun getSetting(key: String, defRes: Int): String = prefs.getString(key, null) ?: context.getString(defRes)

    fun getInt(key: String, def: Int): Int = prefs.getInt(key, def)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    /** the top strip of one remote: adapter position -> device id */
    fun saveTopStripItems(items: Map<String, Any>, remoteId: String) =
        putString("top_strip_$remoteId", JSONObject(items).toString())

    /** null when the strip of this remote was never saved */
    fun getTopStripItems(remoteId: String): Map<Int, String>? {
        val json = JSONObject(getString("top_strip_$remoteId", null) ?: return null)
        return json.keys().asSequence().associate { it.toInt() to json.getString(it) }
    }
}
