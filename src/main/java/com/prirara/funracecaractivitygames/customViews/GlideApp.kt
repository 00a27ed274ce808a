/*
 * Gives GlideApp.with, which returns Glide's request manager bound to the given activity's
 * lifecycle.
 */
package com.prirara.funracecaractivitygames.customViews

import android.app.Activity

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * Entry point that Glide's annotation processor would generate; it hands on to Glide.
 */
object GlideApp {
    fun with(activity: Activity): RequestManager = Glide.with(activity)
}
