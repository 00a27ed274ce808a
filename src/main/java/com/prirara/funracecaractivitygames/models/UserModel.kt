/*
 * The locked items, each covering a group of modules, that user.json lists.
 */
package com.prirara.funracecaractivitygames.models

import com.google.gson.annotations.SerializedName

/**
 * The user manifest (user.json in the content): which modules an unpaid user finds locked.
 */
data class UserModel(@SerializedName("lockedItems") val lockedItems: ArrayList<LockedItem>)

/**
 * One lock entry can cover several modules under one groupId.
 */
data class LockedItem(
        @SerializedName("moduleId")
        val moduleId: ArrayList<String>,

        @SerializedName("isMainItemLocked")
        val isMainItemLocked: Boolean,

        @SerializedName("groupId")
        val groupId: String
)
