// Stand-in for the Play expansion zip_file library (com.android.vending.expansion.zipfile), not served
// by any registry here: reads a real zip with java.util.zip.ZipFile.
package com.android.vending.expansion.zipfile

import java.io.InputStream
import java.util.zip.ZipFile

class ZipEntryRO(val mZipFileName: String, val mFileName: String, val mCRC32: Long, val mUncompressedLength: Long) {
    fun getZipFileName(): String = mZipFileName
}

class ZipResourceFile(zipFileName: String) {
    private val zip = ZipFile(zipFileName)

    val allEntries: Array<ZipEntryRO> = zip.entries().toList()
        .map { ZipEntryRO(zipFileName, it.name, it.crc, it.size) }.toTypedArray()

    /** The entry's data, or null when the zip has no such entry. */
    fun getInputStream(assetPath: String): InputStream? = zip.getEntry(assetPath)?.let { zip.getInputStream(it) }
}
