/*
 * The text styles from the root manifest; the module grid applies titleStyle to each module's
 * name.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class TitleAndDescStyle(@SerializedName("titleStyle") val titleStyle: TextStyle) : Serializable

/**
 * fontColor is kept as text and fontSize as a float.
 */
data class TextStyle(
        @SerializedName("fontColor")
        val fontColor: String,

        @SerializedName("fontSize")
        val fontSize: Float
) : Serializable
