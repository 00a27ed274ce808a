/*
 * Endpoint paths shared by Retrofit annotations and CallApi's endpoint checks.
 */
package com.prirara.funracecaractivitygames.network

object ApiConstants {
    const val LOGIN = "Account/AppUserLogin"
    const val APP_ADS = "appads-android.php"
}
