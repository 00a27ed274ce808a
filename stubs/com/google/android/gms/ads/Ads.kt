// Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service not served by any
// registry here: plain stand-in, no network, nothing is shown.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout

private const val TAG = "AdsStandIn"

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) {
        // Loaded at once, with no network, whenever an ad unit id is set.
        isLoaded = adUnitId != null
        Log.d(TAG, "Interstitial loadAd($adUnitId): loaded=$isLoaded")
    }

    fun show() {
        Log.d(TAG, "Interstitial show($adUnitId)")
        isLoaded = false
    }
}

/** Banner view, inflated from layouts. */
class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun loadAd(request: AdRequest) {
        Log.d(TAG, "Banner loadAd")
    }
}
