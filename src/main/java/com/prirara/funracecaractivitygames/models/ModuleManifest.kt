/*
 * Describes one module as Gson reads it from JSON: names, images, audio, type, carousel, styling
 * and ad settings, each under a same-named key.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these non-null properties reflectively, so a key missing from the JSON can still
 * leave one null at runtime.
 */
data class ModuleManifest (
        @SerializedName("moduleId")
        val moduleId: String,

        @SerializedName("moduleName")
        val moduleName: String,

        @SerializedName("moduleBg")
        val moduleBg: String,

        @SerializedName("cellImage")
        val cellImage: String,

        @SerializedName("moduleTitle")
        val moduleTitle: ModuleTitle,

        @SerializedName("moduleIcon")
        val moduleIcon: String,

        @SerializedName("moduleDesc")
        val moduleDesc: String,

        @SerializedName("moduleAudio")
        val moduleAudio: String,

        @SerializedName("moduleType")
        val moduleType: String,

        @SerializedName("isCategoryShown")
        val isCategoryShown: Boolean,

        @SerializedName("carousel")
        val carousel: Carousel,

        @SerializedName("style")
        val style: TitleAndDescStyle,

        @SerializedName("adMob")
        val adMob: AdMob
)
