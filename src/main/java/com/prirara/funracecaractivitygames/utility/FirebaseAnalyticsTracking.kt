/*
 * Sends screen views and item selections to Firebase Analytics. It keeps the last instance that
 * screenTracking was given, so append can log later without being passed one.
 */
package com.prirara.funracecaractivitygames.utility

import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Sends the screens shown and the items selected to Firebase Analytics.
 */
object FirebaseAnalyticsTracking {

    private var firebaseAnalytics: FirebaseAnalytics? = null

    fun screenTracking(key: String, value: String, isScreen: Boolean, analytics: FirebaseAnalytics?) {
        // Every call replaces the kept instance, null included, and a null stops append from
        // logging until a non-null instance arrives.
        firebaseAnalytics = analytics
        val event = if (isScreen) "screen_view" else "select_content"
        analytics?.logEvent(event, Bundle().apply { putString(key, value) })
    }

    /**
     * Logs a selection as "type,name" against the last screen tracked.
     */
    fun append(selection: String) {
        // Until screenTracking has run, nothing is logged here.
        firebaseAnalytics?.logEvent("select_content", Bundle().apply { putString("item", selection) })
    }
}
