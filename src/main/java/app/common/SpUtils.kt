/*
 * Every access fetches the private SharedPreferences file again through PPOTA.CONTEXT, so nothing
 * is cached between calls. The companion is bound to the file "sp_utils" and of() builds an
 * instance for another name. put() picks the typed setter from the value's runtime type and writes
 * asynchronously with apply().
 */
package app.common

import android.content.Context
import android.content.SharedPreferences
import com.zalvevio.vvvcd.PPOTA

/**
 * The app's key-value store, on SharedPreferences: the default file through the companion,
 * a named one through [of].
 */
open class SpUtils(private val name: String) {
    private val sp: SharedPreferences
        get() = PPOTA.CONTEXT.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun put(key: String, value: Any?) {
        val editor = sp.edit()
        // A Double, a String or any other object falls to the else branch and is stored as its
        // toString() text.
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value?.toString())
        }
        editor.apply()
    }

    fun getBoolean(key: String, default: Boolean = false) = sp.getBoolean(key, default)

    fun getLong(key: String, default: Long = 0) = sp.getLong(key, default)

    fun contains(key: String) = sp.contains(key)

    fun getString(key: String, default: String = ""): String = sp.getString(key, default) ?: default

    companion object : SpUtils("sp_utils") {
        fun of(name: String) = SpUtils(name)
    }
}
