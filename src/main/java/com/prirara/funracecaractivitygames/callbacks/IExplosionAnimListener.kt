/*
 * Called by ExplosionField once a burst animation has finished.
 */
package com.prirara.funracecaractivitygames.callbacks

interface IExplosionAnimListener {
    fun onAnimEnd()
}
