/*
 * Downloads an archive into the app's files directory, unpacks it, and copies or removes
 * directories there. download reports through IDownloadListener, and the path it passes to
 * onFinish is the input that extract expects. extract unpacks on a background thread and reports
 * success to a callback on the UI thread. deleteRootDirChildren spares every file named
 * paidWordProblem.zip, which is the default download name, so the archive survives a wipe of the
 * extracted content.
 */
package com.prirara.funracecaractivitygames.helper

import android.content.Context
import android.util.Log

import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.callbacks.IDownloadListener
import com.prirara.funracecaractivitygames.network.NetworkUtility

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

import net.lingala.zip4j.core.ZipFile

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class FileHelper(private val context: Context) {

    /**
     * Recursive copy: each directory is created before its children, because mkdir makes only one
     * level, so the parent of the destination must already exist.
     */
    fun copyDirs(source: File, destination: File) {
        try {
            if (source.isDirectory) {
                if (!destination.exists())
                    destination.mkdir()

                val children = source.list()
                if (children != null && children.isNotEmpty()) {
                    for (i in children.indices) {
                        copyDirs(File(source, children[i]), File(destination, children[i]))
                    }
                }
            } else {
                // Streams the file in 1 KB chunks until read returns -1, and use closes both
                // streams even when a write fails.
                FileInputStream(source).use { input ->
                    FileOutputStream(destination).use { output ->
                        val buffer = ByteArray(1024)
                        var read = input.read(buffer)
                        while (read != -1) {
                            output.write(buffer, 0, read)
                            read = input.read(buffer)
                        }
                        output.flush()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("DownloadTAG", "copyDirs() Exception: --> $e")
            Log.e("DownloadTAG", "copyDirs() Source: --> $source")
            Log.e("DownloadTAG", "copyDirs() Destination: --> $destination")
        }
    }

    /**
     * Deletes children depth first because File.delete removes only empty directories; the first
     * failure returns false, and whatever was already removed stays gone.
     */
    fun deleteDir(file: File): Boolean {
        if (file.isDirectory) {
            val children: Array<String>? = file.list()
            if (children != null && children.isNotEmpty()) {
                for (i in children.indices) {
                    val success = deleteDir(File(file, children[i]))
                    if (!success) return false
                }
            }
        }

        return file.delete()
    }

    /**
     * Removes a single file if it exists; a missing path does nothing.
     */
    fun deleteFile(filePath: String) {
        val file = File(filePath)
        Log.d("DownloadTAG", "Delete file path: $file")
        if (file.exists()) {
            file.delete()
            Log.d("DownloadTAG", "File deleted successfully.")
        }
    }

    /**
     * Clears a tree but skips every entry named paidWordProblem.zip at any depth; a subdirectory
     * that still holds such a file can't be deleted, so it returns false and the walk stops.
     */
    fun deleteRootDirChildren(file: File): Boolean {
        if (file.isDirectory) {
            val children = file.list()
            if (children != null && children.isNotEmpty()) {
                for (i in children.indices) {
                    if (children[i] != "paidWordProblem.zip")
                        if (!deleteRootDirChildren(File(file, children[i]))) return false
                }
            }
        }

        // The root files directory is kept when only the downloaded archive remains in it
        return if (file.absolutePath == context.filesDir.absolutePath) {
            // For example, a filesDir holding Assets/ and paidWordProblem.zip ends with only the
            // zip and returns true; if anything else is left, or nothing at all, filesDir itself
            // is passed to delete.
            val children = file.list()
            if (children != null && children.isNotEmpty() && children.size == 1 && children[0] == "paidWordProblem.zip") {
                true
            } else
                file.delete()
        } else
            file.delete()
    }

    /**
     * By default the archive is saved as paidWordProblem.zip in filesDir; when the listener is
     * null, all results are dropped.
     */
    fun download(
        url: String,
        dirPath: String = context.filesDir.absolutePath,
        fileName: String = "paidWordProblem.zip",
        listener: IDownloadListener?
    ) {
        Log.d("DownloadTAG", "Download URL: $url")
        Log.d("DownloadTAG", "Directory for Save: $dirPath")
        Log.d("DownloadTAG", "Filename for Save: $fileName")

        // Offline, the listener gets onError with code -1 and no download starts.
        if (!NetworkUtility.isConnectedToNetwork(context)) {
            listener?.onError(-1, context.getString(R.string.no_internet))
        } else {
            val file = File(dirPath)
            if (!file.exists()) file.mkdir()

            PRDownloader.download(
                url,
                dirPath,
                fileName
            )
                .build()
                .setOnProgressListener { progress ->
                    val progressPercent = (progress.currentBytes * 100) / progress.totalBytes
                    // The percent uses integer division of currentBytes*100 by totalBytes; for
                    // example, 512 of 2048 bytes gives 25.
                    listener?.onProgress(progressPercent.toInt())
                }
                .start(object :
                        OnDownloadListener {
                        override fun onDownloadComplete() {
                            // Passes the full saved path, which is what extract takes as filePath.
                            listener?.onFinish(dirPath + File.separator + fileName)
                        }

                        override fun onError(error: Error?) {
                            // Only 404 gets its own message; any other code, including a null
                            // error or code, maps to the generic text, and the server message is
                            // only logged.
                            val responseCode = error?.responseCode
                            val errorMsg = error?.serverErrorMessage ?: ""

                            Log.e("DownloadTAG", "onError() --> Message: $errorMsg")
                            Log.e("DownloadTAG", "onError() --> Response code: $responseCode")

                            listener?.onError(
                                responseCode, when (responseCode) {
                                    404 -> context.getString(R.string.error_404)
                                    else -> context.getString(R.string.some_unknown_error)
                                }
                            )
                        }
                    }
                )
        }
    }

    /**
     * The archive is opened on the calling thread, so an exception there calls callback(false)
     * directly on that thread.
     */
    fun extract(
        filePath: String,
        outputFolderPath: String = context.filesDir.absolutePath,
        callback: (Boolean) -> Unit
    ) {
        try {
            Log.d("DownloadTAG", "Extraction started")
            val zip = File(filePath)
            val zipFile = ZipFile(zip)
            Log.d("DownloadTAG", "Extraction zip path: $zip")
            Log.d("DownloadTAG", "Extraction output folder path: $outputFolderPath")

            // extractAll runs on a background thread, and the result is posted back through
            // uiThread, so the callback can touch views.
            doAsync {
                try {
                    zipFile.extractAll(outputFolderPath)
                    uiThread { callback(true) }
                } catch (e: Exception) {
                    e.printStackTrace()
                    uiThread { callback(false) }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("DownloadTAG", "extract() Exception: --> $e")
            callback(false)
        }
    }
}
