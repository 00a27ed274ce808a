// Stand-in for PRDownloader (com.downloader), not served by any registry here: a plain HTTP GET
// with HttpURLConnection on a background thread, writing dirPath/fileName; callbacks run on the
// main thread.
package com.downloader

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

class Progress(val currentBytes: Long, val totalBytes: Long)

/** responseCode is the server's status, or 0 when no response came (connection error). */
class Error(val responseCode: Int, val serverErrorMessage: String?)

interface OnDownloadListener {
    fun onDownloadComplete()
    fun onError(error: Error?)
}

fun interface OnProgressListener {
    fun onProgress(progress: Progress)
}

/**
 * Unlike the library, which must first be initialized and offers pause, resume and cancel by id,
 * this stub needs no initialize call and has no pause, resume or cancel.
 */
object PRDownloader {
    internal val ids = AtomicInteger()

    @JvmStatic
    fun download(url: String, dirPath: String, fileName: String) = DownloadRequestBuilder(url, dirPath, fileName)
}

class DownloadRequestBuilder(private val url: String, private val dirPath: String, private val fileName: String) {
    fun build() = DownloadRequest(url, File(dirPath, fileName))
}

class DownloadRequest(private val url: String, private val file: File) {
    private var progressListener: OnProgressListener? = null

    fun setOnProgressListener(listener: OnProgressListener) = apply { progressListener = listener }

    /** Starts the download and returns its id. */
    fun start(listener: OnDownloadListener): Int {
        // Ids come from a counter, so the same url and path get a new id on every start, whereas
        // the library derives one id from url, dir and file name.
        val id = PRDownloader.ids.incrementAndGet()
        thread(isDaemon = true, name = "download-$id") { run(listener) }
        return id
    }

    private fun run(listener: OnDownloadListener) {
        val main = Handler(Looper.getMainLooper())
        var conn: HttpURLConnection? = null
        try {
            conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = 20000
            conn.readTimeout = 20000
            val code = conn.responseCode
            if (code !in 200..299) {
                val body = conn.errorStream?.bufferedReader()?.use { it.readText() }
                val message = if (body.isNullOrEmpty()) conn.responseMessage else body
                main.post { listener.onError(Error(code, message)) }
                return
            }
            val total = conn.contentLengthLong
            var done = 0L
            var lastPercent = -1L
            conn.inputStream.use { input ->
                FileOutputStream(file).use { output ->
                    val buffer = ByteArray(8192)
                    var read = input.read(buffer)
                    while (read != -1) {
                        output.write(buffer, 0, read)
                        done += read
                        // Progress only when the size is known, once per whole percent.
                        if (total > 0 && done * 100 / total != lastPercent) {
                            lastPercent = done * 100 / total
                            val progress = Progress(done, total)
                            main.post { progressListener?.onProgress(progress) }
                        }
                        read = input.read(buffer)
                    }
                }
            }
            main.post { listener.onDownloadComplete() }
        } catch (e: IOException) {
            file.delete()
            main.post { listener.onError(Error(0, "Connection error: ${e.message}")) }
        } finally {
            conn?.disconnect()
        }
    }
}
