package com.prirara.funracecaractivitygames.models

/**
 * An app whose content comes as a Play expansion file: its licence key and the file's size.
 */
data class ExpansionModel(val publicKey: String, val xAPKFileSize: Long)
