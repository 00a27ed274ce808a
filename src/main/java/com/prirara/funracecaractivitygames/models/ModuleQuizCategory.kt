package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * An entry of Module/<moduleId>/<moduleId>.json of a Quiz module, which holds a list of them.
 */
data class ModuleQuizCategory(
        @SerializedName("moduleId")
        val moduleId: String,

        @SerializedName("categories")
        val categories: ArrayList<Category>
) : Serializable
