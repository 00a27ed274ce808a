/*
 * Default handler for a tap on one of the parent section's app ads: it opens the ad's link with a
 * view intent.
 */
package com.prirara.funracecaractivitygames.callbacks

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * A click on one of the app ads of the parent section opens its link.
 */
interface IAdClickListener {
    fun onAdClick(context: Context, link: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }
}
