// Stand-in for the Play expansion-file downloader (com.google.android.vending.expansion.downloader),
// a licence service not served by any registry here. It always refuses: the service, once told the
// client's messenger, answers every request with STATE_FAILED_UNLICENSED and never downloads.
package com.google.android.vending.expansion.downloader

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Parcelable
import android.os.RemoteException
import android.util.Log
import java.io.File
import java.util.Locale

interface IDownloaderClient {
    fun onServiceConnected(m: Messenger?)
    fun onDownloadStateChanged(newState: Int)
    fun onDownloadProgress(progress: DownloadProgressInfo)

    companion object {
        const val STATE_IDLE = 1
        const val STATE_FETCHING_URL = 2
        const val STATE_CONNECTING = 3
        const val STATE_DOWNLOADING = 4
        const val STATE_COMPLETED = 5
        const val STATE_PAUSED_BY_REQUEST = 6
        const val STATE_PAUSED_NEED_CELLULAR_PERMISSION = 7
        const val STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION = 8
        const val STATE_PAUSED_ROAMING = 9
        const val STATE_PAUSED_SDCARD_UNAVAILABLE = 10
        const val STATE_FAILED_UNLICENSED = 11
        const val STATE_FAILED_FETCHING_URL = 12
        const val STATE_FAILED_CANCELED = 13
        const val STATE_FAILED = 14
    }
}

interface IDownloaderService {
    fun requestPauseDownload()
    fun requestContinueDownload()
    fun setDownloadFlags(flags: Int)
    fun onClientUpdated(clientMessenger: Messenger?)

    companion object {
        const val FLAGS_DOWNLOAD_OVER_CELLULAR = 1
    }
}

interface IStub {
    val messenger: Messenger?
    fun connect(c: Context)
    fun disconnect(c: Context)
}

class DownloadProgressInfo(
    var mOverallTotal: Long = 0,
    var mOverallProgress: Long = 0,
    var mTimeRemaining: Long = 0,
    var mCurrentSpeed: Float = 0f
)

object DownloaderClientMarshaller {
    const val NO_DOWNLOAD_REQUIRED = 0
    /**
     * The library also has LVL_CHECK_REQUIRED, 1, for a pending licence check; this stub has no
     * such value and returns only 0 or 2.
     */
    const val DOWNLOAD_REQUIRED = 2
    internal const val MSG_STATE = 10

    /** The client side: binds to the service and hands state messages to the client. */
    @JvmStatic
    fun CreateStub(client: IDownloaderClient, downloaderService: Class<*>): IStub = object : IStub {
        private var bound = false
        override val messenger = Messenger(Handler(Looper.getMainLooper()) { msg ->
            if (msg.what == MSG_STATE) client.onDownloadStateChanged(msg.arg1)
            true
        })
        private val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                if (service != null) client.onServiceConnected(Messenger(service))
            }

            override fun onServiceDisconnected(name: ComponentName?) {}
        }

        override fun connect(c: Context) {
            bound = c.bindService(Intent(c, downloaderService), connection, Context.BIND_AUTO_CREATE)
        }

        override fun disconnect(c: Context) {
            if (bound) c.unbindService(connection)
            bound = false
        }
    }

    @JvmStatic
    fun startDownloadServiceIfRequired(context: Context, notificationClient: PendingIntent, serviceClass: Class<*>) =
        startIfRequired(context, notificationClient, serviceClass)

    /** The form an alarm receiver uses, handing on the intent it received. */
    @JvmStatic
    fun startDownloadServiceIfRequired(context: Context, intent: Intent, serviceClass: Class<*>) =
        startIfRequired(context, intent, serviceClass)

    /** Starts the service when no main expansion file of this app is in the OBB folder. */
    private fun startIfRequired(context: Context, extra: Parcelable, serviceClass: Class<*>): Int {
        val suffix = ".${context.packageName}.obb"
        // Any main.<anything>.<package>.obb file counts, whatever its version code or size, and no
        // licence check runs before the service is started.
        val present = Helpers.obbDir(context).listFiles()?.any { it.name.startsWith("main.") && it.name.endsWith(suffix) } == true
        if (present) return NO_DOWNLOAD_REQUIRED
        context.startService(Intent(context, serviceClass).putExtra("caller", extra))
        return DOWNLOAD_REQUIRED
    }
}

object DownloaderServiceMarshaller {
    internal const val MSG_PAUSE = 1
    internal const val MSG_CONTINUE = 2
    internal const val MSG_FLAGS = 3
    internal const val MSG_CLIENT_UPDATED = 4

    /** The service side as the client sees it: each call becomes a message to the service. */
    @JvmStatic
    fun CreateProxy(msg: Messenger?): IDownloaderService = object : IDownloaderService {
        private fun send(what: Int, arg: Int = 0, replyTo: Messenger? = null) {
            try {
                msg?.send(Message.obtain(null, what, arg, 0).also { it.replyTo = replyTo })
            } catch (e: RemoteException) {
                Log.e("DownloaderService", "send failed", e)
            }
        }

        override fun requestPauseDownload() = send(MSG_PAUSE)
        override fun requestContinueDownload() = send(MSG_CONTINUE)
        override fun setDownloadFlags(flags: Int) = send(MSG_FLAGS, flags)
        override fun onClientUpdated(clientMessenger: Messenger?) = send(MSG_CLIENT_UPDATED, replyTo = clientMessenger)
    }
}

object Helpers {
    @JvmStatic
    fun getSpeedString(bytesPerMillisecond: Float): String =
        String.format(Locale.US, "%.2f", bytesPerMillisecond * 1000 / 1024)

    @JvmStatic
    fun getTimeRemaining(timeRemainingMillis: Long): String {
        val s = timeRemainingMillis / 1000
        return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
    }

    @JvmStatic
    fun getDownloadProgressString(overallProgress: Long, overallTotal: Long): String =
        String.format(Locale.US, "%.2fMB / %.2fMB", overallProgress / 1048576f, overallTotal / 1048576f)

    @JvmStatic
    fun getExpansionAPKFileName(c: Context, mainFile: Boolean, versionCode: Int): String =
        (if (mainFile) "main." else "patch.") + versionCode + "." + c.packageName + ".obb"

    @JvmStatic
    fun generateSaveFileName(c: Context, fileName: String): String = File(obbDir(c), fileName).path

    /** The app's OBB folder; where shared storage is missing (as under Robolectric), one in filesDir. */
    internal fun obbDir(c: Context): File = c.obbDir ?: File(c.filesDir, "obb")

    /** True when the file is there with the expected size; a wrong-sized one may be deleted. */
    @JvmStatic
    fun doesFileExist(c: Context, fileName: String, fileSize: Long, deleteFileOnMismatch: Boolean): Boolean {
        val file = File(generateSaveFileName(c, fileName))
        if (!file.exists()) return false
        if (file.length() == fileSize) return true
        if (deleteFileOnMismatch) file.delete()
        return false
    }

    /** Framework strings only, as the stand-in has no resources of its own. */
    @JvmStatic
    fun getDownloaderStringResourceIDFromState(state: Int): Int = when (state) {
        IDownloaderClient.STATE_COMPLETED -> android.R.string.ok
        IDownloaderClient.STATE_FAILED_CANCELED -> android.R.string.cancel
        IDownloaderClient.STATE_FAILED_UNLICENSED, IDownloaderClient.STATE_FAILED_FETCHING_URL,
        IDownloaderClient.STATE_FAILED -> android.R.string.dialog_alert_title
        else -> android.R.string.unknownName
    }
}
