/*
 * Supplies the expansion-file downloader base service with its licensing key, salt and alarm
 * receiver class name.
 */
package com.prirara.funracecaractivitygames.expansion

import com.google.android.vending.expansion.downloader.impl.DownloaderService
import com.prirara.funracecaractivitygames.helper.Constants

class AppDownloaderService : DownloaderService() {

    companion object {

        /**
         * Looked up once when the companion is initialised; it is null if the lookup returns null
         * for that package string, and then getPublicKey throws.
         */
        val BASE64_PUBLIC_KEY = Constants.getExpansionModelFromList("com.paid.prirara.mathwordproblem")?.publicKey

        // You should also modify this salt
        val SALT = byteArrayOf(
            0, 0, 0, 0, 0,
            0, 0, 0, 0, 0,
            0, 0, 0, 0, 0,
            0, 0, 0, 0, 0
        )

    }

    override fun getPublicKey(): String {
        return BASE64_PUBLIC_KEY!!
    }

    override fun getSALT(): ByteArray {
        return SALT
    }

    /**
     * Names the receiver class that the base service uses for its alarms.
     */
    override fun getAlarmReceiverClassName(): String {
        return DownloaderServiceBroadcastReceiver::class.java.name
    }

}
