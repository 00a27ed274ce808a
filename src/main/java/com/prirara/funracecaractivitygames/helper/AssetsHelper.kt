/*
 * Builds paths and URIs for files in the app's private files directory and decodes images from
 * URIs; uriFromFile and uriToBitmap can be chained to load a file under Assets/ as a bitmap.
 */
package com.prirara.funracecaractivitygames.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build

import androidx.core.content.FileProvider

import java.io.File

class AssetsHelper(private val context: Context) {

    fun fileDirectoryPath() = "${context.filesDir.absolutePath}/"

    fun stringToUri(path: String): Uri = Uri.parse(path)

    /**
     * From API 24 this returns a FileProvider content URI with this authority, which needs a
     * matching provider and path declaration; older versions get a plain file URI to the same
     * Assets path.
     */
    fun uriFromFile(fileName: String): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                context,
                "com.paid.prirara.mathwordproblem.provider",
                File(fileDirectoryPath() + "Assets/" + fileName)
            )
        } else {
            Uri.fromFile(File(fileDirectoryPath() + "Assets/" + fileName))
        }
    }

    /**
     * Returns null when the URI can't be opened, when the descriptor is null, or when decoding
     * fails.
     */
    fun uriToBitmap(selectedFileUri: Uri): Bitmap? {
        try {
            val parcelFileDescriptor =
                context.contentResolver.openFileDescriptor(selectedFileUri, "r")!!
            val fileDescriptor = parcelFileDescriptor.fileDescriptor

            val bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor)

            parcelFileDescriptor.close()
            return bitmap
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

}
