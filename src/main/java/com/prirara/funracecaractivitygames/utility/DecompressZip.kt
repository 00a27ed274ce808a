/*
 * Unpacks a zip archive into a folder as soon as the object is built, so all the work happens in
 * the constructor and the object holds nothing afterwards. Callers learn how far it got only
 * through progress. A failure is logged, not thrown.
 */
package com.prirara.funracecaractivitygames.utility

import android.util.Log

import java.io.File
import java.util.zip.ZipFile

/**
 * Extracts zipFile into location on the calling thread. progress gets 0 when it starts, 1 once the
 * archive is open and 2 when every entry is written.
 */
class DecompressZip(zipFile: File, location: String, progress: (Int) -> Unit) {

    init {
        progress(0)
        try {
            ZipFile(zipFile).use { zip ->
                progress(1)
                for (entry in zip.entries()) {
                    val target = File(location, entry.name)
                    if (entry.isDirectory) {
                        target.mkdirs()
                    } else {
                        // Parent folders are made here as well, because an archive may list a file
                        // before its folder entry, or with no folder entry at all.
                        target.parentFile?.mkdirs()
                        zip.getInputStream(entry).use { input -> target.outputStream().use { input.copyTo(it) } }
                    }
                }
            }
            progress(2)
        } catch (e: Exception) {
            // After a failure, progress never receives 2, and any files already written stay where
            // they are.
            Log.e("DecompressZip", "Extraction of $zipFile failed: $e")
        }
    }
}
