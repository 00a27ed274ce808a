/*
 * Extension functions that draw views from the content extracted into filesDir and from the saved
 * settings. The mute button keeps its icon, the stored flag and the music in step on every click.
 */
package com.prirara.funracecaractivitygames.utility

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.prirara.funracecaractivitygames.R
import com.prirara.funracecaractivitygames.activities.BaseActivity
import com.prirara.funracecaractivitygames.models.TextStyle

/**
 * Sets an image of the content's Assets folder as the background.
 */
fun View.setBackgroundFromFile(fileName: String) {
    // The name is resolved under filesDir/Assets, so "bg.png" loads from
    // "<filesDir>/Assets/bg.png".
    background = Drawable.createFromPath("${context.filesDir.absolutePath}/Assets/$fileName")
}

fun ImageView.setImageFromFile(filePath: String?) {
    // A null path returns before anything is set, so the current image stays.
    setImageDrawable(Drawable.createFromPath(filePath ?: return))
}

/**
 * Shows whether the music plays and switches it on a click; the choice is kept as "is_mute".
 */
fun ImageView.setForMuteImage(activity: BaseActivity, audio: String?) {
    val preferences = SharedPrefManager.getInstance(activity)
    // The flag reads false until it is first stored, so a fresh install starts with the music-on
    // icon.
    setImageResource(if (preferences.getBooleanByKey("is_mute")) R.drawable.music_off else R.drawable.music_on)
    setOnClickListener {
        // The flag is stored first, so setBackgroundMusic, which is called next, runs against the
        // new choice.
        preferences.setBooleanForKey("is_mute", !preferences.getBooleanByKey("is_mute"))
        activity.setBackgroundMusic(audio)
        // Calling itself again redraws the icon from the new flag and sets the click listener
        // again.
        setForMuteImage(activity, audio)
    }
}

fun TextView.setStyle(text: String, style: TextStyle) {
    this.text = text
    // fontColor must be a form that Color.parseColor accepts, such as "#RRGGBB"; any other form
    // throws.
    setTextColor(Color.parseColor(style.fontColor))
    // This setter reads the size in scaled pixels.
    textSize = style.fontSize
}
