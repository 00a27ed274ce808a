/*
 * Small helpers shared by the screens: a short toast, writing and reading timestamps in one fixed
 * text form, checking that an activity is still alive before an image load, and turning an
 * orientation word into a Configuration constant. The two date methods share DATE_FORMAT, so a
 * string written by getCurrentDateString parses back with convertStingToDate to the same second.
 */
package com.prirara.funracecaractivitygames.utility

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.widget.Toast

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AppUtility {

    private const val DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"

    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Reads a date written by getCurrentDateString; null when it can't be read.
     */
    fun convertStingToDate(date: String): Date? = try {
        // Locale.US keeps the digits and separators the same whatever the device language is. A
        // new formatter is made on every call, so no SimpleDateFormat is shared between threads.
        SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date)
    } catch (e: Exception) {
        null
    }

    fun getCurrentDateString(): String = SimpleDateFormat(DATE_FORMAT, Locale.US).format(Date())

    /**
     * Glide must not load into an activity that is finishing or destroyed.
     */
    fun isValidContextForGlide(context: Context): Boolean =
        context !is Activity || !(context.isDestroyed || context.isFinishing)

    /**
     * The manifest's "Landscape" or "Portrait" as a Configuration orientation.
     */
    fun getIntOrientation(orientation: String?): Int =
        if (orientation == "Landscape") Configuration.ORIENTATION_LANDSCAPE else Configuration.ORIENTATION_PORTRAIT
}
