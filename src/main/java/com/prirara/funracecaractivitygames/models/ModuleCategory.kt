/*
 * Gson reads these from a module's JSON file. The module id titles the category screens, and
 * categories fill their rows in order.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Module/<moduleId>/<moduleId>.json of an Html, Matching or Blanks module.
 */
data class ModuleCategory(
        @SerializedName("moduleId")
        val moduleId: String,

        @SerializedName("isScreenShotEnabled")
        val isScreenShotEnabled: Boolean,

        @SerializedName("categories")
        val categories: ArrayList<Category>,

        var rootPath: String?
) : Serializable

/**
 * One row of a module: the name shown and the content file it points to.
 */
data class Category(
        @SerializedName("categoryName")
        val categoryName: String,

        @SerializedName("filePath")
        val filePath: String
) : Serializable
