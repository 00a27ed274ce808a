/*
 * Typed reads and writes on one private preferences file. Every instance from getInstance works on
 * the same file, so a value written through one instance is seen by all of them.
 */
package com.prirara.funracecaractivitygames.utility

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's flags and settings, kept in one preferences file.
 */
class SharedPrefManager private constructor(private val preferences: SharedPreferences) {

    companion object {
        private const val PREF_NAME = "app_preferences"

        fun getInstance(context: Context) =
            SharedPrefManager(context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE))
    }

    /**
     * Unset keys read as 0, null or false, so a caller can't tell a missing key from one stored
     * with that value.
     */
    fun getIntegerByKey(key: String): Int = preferences.getInt(key, 0)

    /**
     * apply writes to disk in the background but updates the values in memory at once, so a read
     * made straight after sees the new value.
     */
    fun setIntegerForKey(value: Int, key: String) = preferences.edit().putInt(key, value).apply()

    fun getStringByKey(key: String): String? = preferences.getString(key, null)

    fun setStringForKey(value: String, key: String) = preferences.edit().putString(key, value).apply()

    fun getBooleanByKey(key: String): Boolean = preferences.getBoolean(key, false)

    /**
     * Unlike the integer and string setters, this one takes the key first and the value second.
     */
    fun setBooleanForKey(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()
}
