/*
 * Plays a short effect on each call. Each call gets its own MediaPlayer, which releases itself
 * when the sound ends, so calls that overlap don't cut each other off.
 */
package com.prirara.funracecaractivitygames.utility

import android.content.Context
import android.media.MediaPlayer

import com.prirara.funracecaractivitygames.R

class MusicUtility(private val context: Context) {

    /**
     * Plays the selection sound once.
     */
    fun onSelection() {
        // create gives null when the sound can't be prepared, and then the call plays nothing.
        val player = MediaPlayer.create(context, R.raw.selection) ?: return
        player.setOnCompletionListener { it.release() }
        player.start()
    }
}
