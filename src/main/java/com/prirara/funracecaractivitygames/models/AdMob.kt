/*
 * The interstitial ad unit id as Constants.getAdMob returns it.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class AdMob(@SerializedName("interstitialID") val interstitialID: String?) : Serializable
