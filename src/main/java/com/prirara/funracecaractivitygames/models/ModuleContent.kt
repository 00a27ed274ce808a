package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * A category's content file under Module/<moduleId>/.
 */
data class ModuleContent(@SerializedName("contents") val contents: ArrayList<String>) : Serializable
