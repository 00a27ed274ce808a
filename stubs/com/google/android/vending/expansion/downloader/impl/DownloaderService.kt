// Stand-in for the Play expansion downloader's service (com.google.android.vending.expansion.downloader.impl),
// a licence service not served by any registry here: it always refuses and never downloads.
package com.google.android.vending.expansion.downloader.impl

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.util.Log
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller
import com.google.android.vending.expansion.downloader.IDownloaderClient

abstract class DownloaderService : Service() {

    /**
     * The key, salt and alarm receiver name are never read here; the library uses the key and salt
     * for its licence check.
     */
    abstract fun getPublicKey(): String

    abstract fun getSALT(): ByteArray

    abstract fun getAlarmReceiverClassName(): String

    private var client: Messenger? = null

    // Every request (client update, pause, continue, flags) is answered with the licence refusal.
    private val messenger = Messenger(Handler(Looper.getMainLooper()) { msg ->
        msg.replyTo?.let { client = it }
        Log.w(TAG, "Request ${msg.what}: not licensed, nothing to download")
        client?.send(Message.obtain(null, DownloaderClientMarshaller.MSG_STATE, IDownloaderClient.STATE_FAILED_UNLICENSED, 0))
        true
    })

    override fun onBind(intent: Intent?): IBinder? = messenger.binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.w(TAG, "Licence check refused, no download started")
        stopSelf(startId)
        return START_NOT_STICKY
    }

    companion object {
        private const val TAG = "DownloaderService"
    }
}
