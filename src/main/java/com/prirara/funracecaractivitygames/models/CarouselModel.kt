/*
 * Carries one carousel item: its display text, module ID, optional type, description and image
 * paths, plus category objects that can be set after construction.
 */
package com.prirara.funracecaractivitygames.models

import java.io.Serializable

class CarouselModel (
        val itemText: String,
        val itemType: String?,
        val moduleId: String,
        val itemDescText: String?,
        val imagePath: String?,
        val backgroundImage: String?,
        val lockedGroupId: String? = null,
        var moduleQuizCategory: ModuleQuizCategory? = null,
        var moduleCategory: ModuleCategory? = null
): Serializable
