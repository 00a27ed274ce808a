/*
 * The module title; LevelLockDialog puts its name into the lock message.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ModuleTitle(@SerializedName("name") val name: String) : Serializable
