/*
 * Told by the parental lock when the parent passes it.
 */
package com.prirara.funracecaractivitygames.callbacks

interface IParentalLockSuccess {
    fun onSuccess()
}
