/*
 * Receives the download service's alarm broadcasts and hands them to the expansion library, which
 * starts AppDownloaderService only while the download is still needed.
 */
package com.prirara.funracecaractivitygames.expansion

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller

/**
 * Receives the download service's alarms and restarts the expansion download when it is still
 * needed.
 */
class DownloaderServiceBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, AppDownloaderService::class.java)
        } catch (e: PackageManager.NameNotFoundException) {
            // Only logged; the broadcast is otherwise dropped.
            Log.e("ExpansionAPK", "Cannot find own package: $e")
        }
    }
}
