/*
 * Creates an interstitial ad, keeps it in a shared companion field, and starts loading it only
 * when an interstitial ID is configured.
 */
package com.prirara.funracecaractivitygames.helper

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class InterstitialAdHelper {
    companion object {
        var mInterstitialAd: InterstitialAd? = null
        fun getInstance(context: Context): InterstitialAd {
            // Each call replaces the previously stored ad.
            mInterstitialAd = InterstitialAd(context)

            // Without an ID the ad comes back unloaded.
            if (Constants.getAdMob("com.paid.prirara.mathwordproblem").interstitialID != null) {
                Constants.interstitialIdAvailabe = true
                mInterstitialAd!!.adUnitId = Constants.getAdMob("com.paid.prirara.mathwordproblem").interstitialID
                mInterstitialAd!!.loadAd(AdRequest.Builder().build())
            }
            return mInterstitialAd!!
        }
    }
}
