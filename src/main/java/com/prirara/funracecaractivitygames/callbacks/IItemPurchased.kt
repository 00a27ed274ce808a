/*
 * Told by BaseActivity when the in-app purchase succeeds.
 */
package com.prirara.funracecaractivitygames.callbacks

interface IItemPurchased {
    fun OnItemSuccessfullyPurchased()
}
