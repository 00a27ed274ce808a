/*
 * Tells whether the device has a connected active network.
 */
package com.prirara.funracecaractivitygames.network

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtility {

    fun isConnectedToNetwork(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network gives false.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
