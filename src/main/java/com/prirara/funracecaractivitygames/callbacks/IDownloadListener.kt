/*
 * Receives a download's percent progress, its error code and message, or final file path.
 */
package com.prirara.funracecaractivitygames.callbacks

interface IDownloadListener {
    fun onProgress(progress: Int)
    fun onError(responseCode: Int?, errorMsg: String)
    fun onFinish(filePath: String)
}
