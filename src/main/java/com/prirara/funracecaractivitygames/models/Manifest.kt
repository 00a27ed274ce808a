/*
 * Gson reads these from the root manifest through reflection, so a key missing from the JSON
 * leaves even a non-null property null. The same manifest object is also passed between screens as
 * a Serializable extra.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The root manifest (manifest.json in the content): the app's modules in order and its look.
 */
data class Manifest(
        @SerializedName("appOrientation")
        val appOrientation: String,

        @SerializedName("audio")
        val audio: String?,

        @SerializedName("moduleTitle")
        val moduleTitle: ModuleTitle,

        @SerializedName("defaultBackContentImage")
        val defaultBackContentImage: String?,

        @SerializedName("intro")
        val intro: Intro,

        @SerializedName("bgImage")
        val bgImage: String,

        @SerializedName("style")
        val style: TitleAndDescStyle,

        @SerializedName("sequence")
        val sequence: ArrayList<String>
) : Serializable

/**
 * Holds the intro's previous-button image.
 */
data class Intro(@SerializedName("previousButton") val previousButton: PreviousButton) : Serializable

/**
 * The image path of the intro's previous button.
 */
data class PreviousButton(@SerializedName("image") val image: String) : Serializable
