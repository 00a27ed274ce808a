/*
 * Blocks taps while a tapped view bursts, then restores the view and reports the end.
 * attach2Window must be called first: it adds the overlay to the activity, and explode then
 * animates the view and removes that overlay when done. Each field serves one burst, so every new
 * burst needs a new attach.
 */
package com.prirara.funracecaractivitygames.customViews.explosionView

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.prirara.funracecaractivitygames.callbacks.IExplosionAnimListener

/**
 * Transparent overlay on the activity's content that swallows taps while a clicked view bursts
 * (scales up and fades out); then the view is restored, the overlay removed and the listener told.
 */
class ExplosionField(context: Context, private val listener: IExplosionAnimListener) : View(context) {

    companion object {
        fun attach2Window(activity: Activity, listener: IExplosionAnimListener): ExplosionField {
            val field = ExplosionField(activity, listener)
            // Clickable, so the overlay consumes touches instead of passing them to the views
            // below.
            field.isClickable = true
            // Added last to the content frame, so it lies above all other content and fills it.
            activity.findViewById<ViewGroup>(android.R.id.content).addView(
                field, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
            return field
        }
    }

    fun explode(view: View) {
        ValueAnimator.ofFloat(0f, 1f).apply {
            // For 300 ms, f runs from 0 to 1; at f = 0.5 the view is scaled to 1.25 and half
            // transparent, and at the end it is at 1.5 and invisible.
            duration = 300
            addUpdateListener {
                val f = it.animatedValue as Float
                view.scaleX = 1f + f / 2
                view.scaleY = 1f + f / 2
                view.alpha = 1f - f
            }
            // onAnimationEnd runs once, also when the animation is cancelled
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Resetting scale and alpha lets the same view be shown and burst again.
                    view.scaleX = 1f
                    view.scaleY = 1f
                    view.alpha = 1f
                    (parent as? ViewGroup)?.removeView(this@ExplosionField)
                    // The overlay is gone before the listener runs, so the listener finds the
                    // screen taking taps again.
                    listener.onAnimEnd()
                }
            })
            start()
        }
    }
}
