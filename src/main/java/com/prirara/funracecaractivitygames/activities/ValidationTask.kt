/*
 * Runs off the main thread to check the expansion files the splash lists in xAPKS. The first
 * missing file, missing entry, checksum mismatch or cancel makes the result false. Only when all
 * entries match does it call verifyXAPKFiles and then, back on the main thread, store the verified
 * flag and start the app.
 */
package com.prirara.funracecaractivitygames.activities

import android.os.AsyncTask

import com.android.vending.expansion.zipfile.ZipResourceFile
import com.google.android.vending.expansion.downloader.Helpers
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.utility.AppUtility
import com.prirara.funracecaractivitygames.utility.SharedPrefManager

import java.util.zip.CRC32

/**
 * An empty marker type; doInBackground never reads its parameters.
 */
class ValidationTaskInfo

/**
 * Checks every entry of the delivered expansion files against its CRC, extracts them and then
 * goes on with the start. Stops early when the splash sets mCancelValidation.
 */
class ValidationTask(private val activity: SplashActivity) : AsyncTask<ValidationTaskInfo, Void, Boolean>() {

    @Deprecated("AsyncTask")
    override fun doInBackground(vararg params: ValidationTaskInfo): Boolean {
        // A null xAPKS list counts as a failure.
        for (xf in activity.xAPKS ?: return false) {
            val fileName = Helpers.getExpansionAPKFileName(activity, xf.isMain, xf.fileVersion)
            // The file must exist with the expected size; the false argument keeps a mismatching
            // file rather than deleting it.
            if (!Helpers.doesFileExist(activity, fileName, xf.fileSize, false)) return false
            val zipFile = ZipResourceFile(Helpers.generateSaveFileName(activity, fileName))
            for (entry in zipFile.allEntries) {
                // Checked before each entry, so a cancel takes effect within one entry.
                if (activity.mCancelValidation) return false
                val crc = CRC32()
                val input = zipFile.getInputStream(entry.mFileName) ?: return false
                input.use {
                    // Reads in 8 KiB chunks and feeds the CRC only the bytes read; a 20000-byte
                    // entry is read as 8192, 8192 and then 3616 bytes.
                    val buffer = ByteArray(8192)
                    var read = it.read(buffer)
                    while (read != -1) {
                        crc.update(buffer, 0, read)
                        read = it.read(buffer)
                    }
                }
                // A single mismatch fails the whole check.
                if (crc.value != entry.mCRC32) return false
            }
        }
        // Runs on the worker thread, before onPostExecute stores the flag.
        activity.verifyXAPKFiles()
        return true
    }

    @Deprecated("AsyncTask")
    override fun onPostExecute(result: Boolean) {
        if (result) {
            SharedPrefManager.getInstance(activity).setBooleanForKey("is_xapk_files_verified", true)
            activity.startApp()
        } else if (!activity.mCancelValidation) {
            AppUtility.showToast(activity, activity.getString(R.string.some_unknown_error))
        }
    }
}
