// Stand-in for Google Analytics (com.google.android.gms.analytics), an analytics service not
// served by any registry here: plain stand-in that logs hits.
package com.google.android.gms.analytics

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

private const val TAG = "GoogleAnalytics"

class GoogleAnalytics private constructor() {
    fun newTracker(trackingId: String) = Tracker(trackingId)

    companion object {
        // Returns a new object on each call, where the library keeps one shared instance.
        @JvmStatic
        fun getInstance(context: Context) = GoogleAnalytics()
    }
}

class Tracker(private val trackingId: String) {
    private var screen: String? = null

    fun setScreenName(screenName: String?) {
        screen = screenName
    }

    fun send(params: Map<String, String>) {
        Log.d(TAG, "$trackingId send screen=$screen $params")
    }
}

class HitBuilders {
    class ScreenViewBuilder {
        fun build(): Map<String, String> = mapOf("&t" to "screenview")
    }
}

class CampaignTrackingReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d(TAG, "Install referrer: ${intent?.getStringExtra("referrer")}")
    }
}
